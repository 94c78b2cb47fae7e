/*
 * Drives the library and account screens of MainActivity under Robolectric on a 400dp by 1600dp
 * screen, going through Browse helpers for tabs, taps and checks of the shown fragment and its
 * texts. Every test starts from Browse.home(). The favourites test changes the server through
 * RestClient between two visits, so only the second visit lists the album. The offline test seeds
 * Room on a worker thread before opening the offline tile. The account test walks each entry of
 * the account menu, reading the intents the app fires from the shadow application's queue of
 * started activities.
 */
package br.com.evbevio

import android.Manifest
import android.content.Intent
import android.view.View
import android.webkit.WebView
import br.com.evbevio.model.request.FavoritesLikeRequest
import br.com.evbevio.network.RestClient
import br.com.evbevio.persistence.DataBaseClient
import br.com.evbevio.persistence.entity.AlbumEntity
import br.com.evbevio.persistence.entity.SectionEntity
import br.com.evbevio.persistence.entity.TrackEntity
import br.com.evbevio.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class LibraryAccountTest {

    /**
     * Opens the library tab, waits for LibraryOptionsFragment, then clicks the tile whose id is
     * passed (R.id.favorite or R.id.viewOffline); calling it again after a back press opens that
     * tile's fragment anew.
     */
    private fun library(a: MainActivity, tile: Int) {
        Browse.nav(a, R.id.library_bottom_button)
        Browse.see(a, "LibraryOptionsFragment")
        Browse.click(a.findViewById(tile))
    }

    @Test
    fun favouritedAlbumsComeFromTheServerAndOpen() {
        val a = Browse.home()
        library(a, R.id.favorite)
        Browse.see(a, "AlbumsFavoritedFragment")
        // Polls because the answer arrives from an io thread: with nothing favourited yet, the
        // list ends on its empty-state view.
        assertTrue(Host.until { a.findViewById<View>(R.id.ooops_download).isShown })

        // Favourites through the client directly, and blockingGet makes the server hold it before
        // the tile is reopened, so the second visit lists the album.
        RestClient.restClientInstance().favoritesLike(FavoritesLikeRequest(1011, 3)).blockingGet()
        a.onBackPressed()
        library(a, R.id.favorite)
        Browse.see(a, "AlbumsFavoritedFragment", "Direito Constitucional Essencial")
        Browse.tap(a, "Direito Constitucional Essencial")
        Browse.see(a, "AlbumDetailFragment", "Princípios fundamentais")
    }

    @Test
    fun aRoomAlbumWithADownloadedTrackIsListedOfflineAndOpens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = Browse.home()
        // Room is queried off the main thread, joined before the UI opens; the three rows chain
        // album 4, section 107 of album 4, and track 1015 in both, marked downloaded.
        thread {
            val db = DataBaseClient.dataBase()
            db.albumDao().insertAll(AlbumEntity(4, null, "Aritmética do dia a dia", null, true, null,
                "Matemática Básica", null, downloaded = true))
            db.sectionDao().insert(SectionEntity(107, "Aritmética", null, 4))
            db.trackDao().insert(TrackEntity(1015, "Frações e porcentagem", 300, "audios/track-1015.wav",
                downloaded = true, playable = true, favorite = false, heard = false, sectionId = 107, albumId = 4))
        }.join()
        library(a, R.id.viewOffline)
        // The offline list shows the album under the text given as AlbumEntity's seventh argument,
        // not its third.
        Browse.see(a, "AlbumsOfflineFragment", "Matemática Básica")
        Browse.tap(a, "Matemática Básica")
        Browse.see(a, "AlbumDetailFragment", "Matemática Básica", "Frações e porcentagem")
    }

    @Test
    fun myAccountShowsDetailsLicencesLinksSupportVersionAndNavigation() {
        val a = Browse.home()
        Browse.nav(a, R.id.myaccount_bottom_button)
        Browse.see(a, "MyAccountFragment", "Versão do app:1.0.36", "Detalhes da Conta")

        Browse.tap(a, "Detalhes da Conta")
        Browse.see(a, "AccountDetailFragment", "Aluno Teste", Browse.email, a.getString(R.string.cpf_not_found))
        a.onBackPressed()
        Browse.see(a, "MyAccountFragment")

        Browse.tap(a, "Licenças")
        Browse.see(a, "LicencesFragment")
        // The licences screen is checked by the asset URL its WebView last loaded, not by rendered
        // text.
        assertEquals("file:///android_asset/licenses.html", shadowOf(a.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        a.onBackPressed()
        Browse.see(a, "MyAccountFragment")

        // Links that leave the app are checked by taking the next started activity from the shadow
        // application; each take removes it from the queue, so the order of taps and checks
        // matters.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        Browse.tap(a, "Termos de Uso")
        assertTrue(app.nextStartedActivity.let { it.action == Intent.ACTION_VIEW && "termos" in it.dataString!! })
        Browse.tap(a, "Política de Privacidade")
        assertTrue(app.nextStartedActivity.let { it.action == Intent.ACTION_VIEW && "privacidade" in it.dataString!! })
        Browse.tap(a, "Suporte ao Cliente")
        Browse.see(a, "ClientSupportFragment")
        Browse.click(a.findViewById(R.id.buttonCall))
        // The support button fires ACTION_SENDTO whose EXTRA_EMAIL holds exactly one address, the
        // email_support string.
        val mail = app.nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf(a.getString(R.string.email_support)), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())

        // Back from support pops to my account, from my account goes home, from home closes the app.
        a.onBackPressed()
        Browse.see(a, "MyAccountFragment")
        Browse.nav(a, R.id.search_bottom_button)
        Browse.see(a, "SearchFragment")
        Browse.nav(a, R.id.library_bottom_button)
        Browse.see(a, "LibraryOptionsFragment")
        // Back from a tab other than home returns to HomeFragment; only back from home finishes
        // the activity.
        a.onBackPressed()
        Browse.see(a, "HomeFragment")
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
