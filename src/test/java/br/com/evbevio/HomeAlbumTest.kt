/*
 * Robolectric tests of the home screen, albums and shelves, driven through the Browse helpers that
 * other test classes share. Browse signs in a new user through Host and starts the app from its
 * launcher intent. It then waits until a named fragment and given texts show, walks the view tree,
 * and clicks the nearest clickable ancestor of a text. The tests check the home shelves, pull to
 * refresh, row spacing after rebinding, the album and shelf route extras, the album's track
 * states, and the fallback to the stored album when the server is down.
 */
package br.com.evbevio

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.evbevio.model.request.FavoritesLikeRequest
import br.com.evbevio.model.request.TrackHeardRequest
import br.com.evbevio.network.RestClient
import br.com.evbevio.persistence.DataBaseClient
import br.com.evbevio.ui.album.AlbumDetailFragment
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.util.widget.LikeButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import kotlin.concurrent.thread

/** Driving the app's screens by what they show: shared by HomeAlbumTest, SearchTest and LibraryAccountTest. */
internal object Browse {

    /**
     * Set by start to the address that Host.signedIn returns, so the test that follows can use the
     * signed-in account.
     */
    var email = ""

    /** A new user's start from the launcher (with [extra] as a push or link would give it) to the screen it reaches. */
    fun start(extra: Pair<String, String>? = null): MainActivity {
        email = Host.signedIn()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        extra?.let { intent.putExtra(it.first, it.second) }
        return Host.follow(Host.start(intent), 5) as MainActivity
    }

    fun home(): MainActivity = start().also { a -> see(a, "HomeFragment", "Em alta") }

    fun texts(a: Activity) = Host.texts(a.window.decorView)

    fun see(a: Activity, fragment: String, vararg texts: String) =
        assertTrue("${Host.fragments(a)} ${texts(a)}", shows(a, fragment, *texts))

    /**
     * Returns whether Host.until saw the fragment and all the texts together; see turns a false
     * into a failure that lists the fragments and texts.
     */
    fun shows(a: Activity, fragment: String, vararg texts: String) =
        Host.until { fragment in Host.fragments(a) && texts(a).containsAll(texts.toList()) }

    /**
     * Depth first, each group before its children, and groups are included as well as leaves.
     */
    fun views(v: View): List<View> =
        if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    /**
     * isShown is false when the view or any of its ancestors is hidden, so views in a collapsed or
     * hidden part are left out.
     */
    fun shown(a: Activity, id: Int): List<View> = views(a.window.decorView).filter { it.id == id && it.isShown }

    /**
     * Matches the whole text exactly. first throws when no shown TextView has it.
     */
    fun text(a: Activity, text: String): View =
        views(a.window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }

    /** Clicks the view that handles a tap on [text] (the text itself or the row around it). */
    fun tap(a: Activity, text: String) = click(text(a, text))

    /**
     * Climbs parents until one has a click listener. If none does up to the root, the cast of the
     * root's non-View parent throws. Waits 300 after the click.
     */
    fun click(view: View) {
        var v = view
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        Host.idle(300)
    }

    fun nav(a: Activity, item: Int) = click(a.findViewById(item))
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class HomeAlbumTest {

    @Test
    fun homeShowsShelvesRefreshesAndOpensAlbumsAndShelves() {
        val a = Browse.home()
        val t = Browse.texts(a)
        assertTrue(t.toString(), t.containsAll(listOf("Novidades", "Carreiras jurídicas", "Português para Concursos",
            "Ana Beatriz Souza, Fernanda Rocha", "Inglês Instrumental")))
        assertFalse("a shelf of unpublished albums is left out", "Em breve" in t)

        // Pull to refresh reloads: a new list, the spinner stopped.
        val rows = a.findViewById<RecyclerView>(R.id.tags_agroupment_recycler)
        // Kept so that a different adapter instance afterwards proves the list was reloaded, not
        // just redrawn.
        val old = rows.adapter
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The pull's end (a view animation Robolectric doesn't draw) would call the layout's listener.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refresh is done only when a new adapter is set and the spinner has stopped.
        assertTrue(Host.until { rows.adapter != null && rows.adapter !== old && !swipe.isRefreshing })
        Browse.see(a, "HomeFragment", "Em alta", "Português para Concursos")

        Browse.tap(a, "Português para Concursos")
        Browse.see(a, "AlbumDetailFragment", "Gramática")
        a.onBackPressed()
        Browse.see(a, "HomeFragment", "Novidades")

        // The see_all button is looked up in the Novidades title's parent, so the button of that
        // shelf is clicked and not another's.
        Browse.click((Browse.text(a, "Novidades").parent as View).findViewById(R.id.see_all))
        Browse.see(a, "SeeAllAlbumsFragment", "Novidades", "Inglês Instrumental", "Matemática Básica",
            "Direito Constitucional Essencial")
    }

    @Test
    fun homeRowsKeepOneSpacingWhenRebound() {
        val a = Browse.home()
        val rows = a.findViewById<RecyclerView>(R.id.tags_agroupment_recycler)
        // Rebinding the rows twice must not stack spacing decorations: each album list must still
        // have exactly one.
        repeat(2) { rows.adapter!!.notifyDataSetChanged(); Host.idle(100) }
        val albums = Browse.shown(a, R.id.albuns_collections).map { it as RecyclerView }
        assertTrue(albums.isNotEmpty())
        albums.forEach { assertEquals(1, it.itemDecorationCount) }
    }

    @Test
    fun routeWithShelfIdOpensTheShelfAndAnUnknownAlbumIsUnavailable() {
        val a = Browse.start("shelf_id" to "3")
        Browse.see(a, "SeeAllAlbumsFragment", "Carreiras jurídicas", "Português para Concursos")
        // An album id the server doesn't know still opens the detail screen, and it shows the
        // unavailable message.
        val b = Browse.start("album_id" to "999")
        Browse.see(b, "AlbumDetailFragment", b.getString(R.string.album_unavailable))
    }

    @Test
    fun albumDetailShowsSectionsTracksAndTheirStates() {
        val a = Browse.home()
        // Room outlives each test's app: a track row stored by another test would override the server's like.
        thread { DataBaseClient.dataBase().clearAllTables() }.join()
        val api = RestClient.restClientInstance()
        // The like and the heard mark are made on the server before the album opens, so the states
        // shown come from the server's answer.
        api.favoritesLike(FavoritesLikeRequest(1001, 1)).blockingGet()
        api.trackHeard(TrackHeardRequest(1002, 1, true)).blockingGet()
        Browse.tap(a, "Português para Concursos")
        Browse.see(a, "AlbumDetailFragment", "Português para Concursos",
            "Gramática, interpretação de texto e redação oficial em aulas curtas.", "Gramática", "(3)",
            "Interpretação de texto", "Classes de palavras", "Crase sem mistério", "Ana Beatriz Souza - 09:00")

        // The title's parent is the track row that holds its like, heard and download views.
        fun row(title: String) = Browse.text(a, title).parent as View
        assertTrue(row("Classes de palavras").findViewById<LikeButton>(R.id.likeButton).isChecked)
        assertFalse(row("Concordância verbal").findViewById<LikeButton>(R.id.likeButton).isChecked)
        // The heard state shows in the view's content description, not in any text.
        assertEquals(a.getString(R.string.listenedButtonListened),
            row("Concordância verbal").findViewById<View>(R.id.imageViewHeard).contentDescription)
        assertEquals(a.getString(R.string.listenedButtonNonListened),
            row("Classes de palavras").findViewById<View>(R.id.imageViewHeard).contentDescription)
        assertFalse("a locked track can't be liked", row("Crase sem mistério").findViewById<View>(R.id.likeButton).isEnabled)
        assertEquals("downloadButton{nonDownloaded}", row("Classes de palavras").findViewById<View>(R.id.btnDownload).contentDescription)

        // A section's header collapses and expands its tracks.
        Browse.tap(a, "Gramática")
        Host.idle(300)
        assertFalse("Classes de palavras" in Browse.texts(a))
        Browse.tap(a, "Gramática")
        Host.idle(300)
        assertTrue("Classes de palavras" in Browse.texts(a))

        // Back home, the album with a liked track has a red like card on each shelf; the others a dark one.
        a.onBackPressed()
        // For every shown album item with that title, the colour of its like card.
        fun cards(title: String) = Browse.shown(a, R.id.albumItemContent).filter { it.findViewById<TextView>(R.id.album_name).text == title }
            .map { it.findViewById<CardView>(R.id.like_card_view).cardBackgroundColor.defaultColor }
        // The album shows on two shelves, so two red cards are expected. It waits because the home
        // screen loads again after back.
        assertTrue(Host.until { cards("Português para Concursos") == List(2) { a.getColor(R.color.alpha_red) } })
        assertEquals(listOf(a.getColor(R.color.alpha_dark)), cards("Raciocínio Lógico do Zero"))
    }

    @Test
    fun unreachableServerGivesTheStoredAlbumElseTheErrorScreenWhoseRetryReloads() {
        val a = Browse.home()
        Browse.tap(a, "Raciocínio Lógico do Zero")
        Browse.see(a, "AlbumDetailFragment", "Lógica proposicional")
        // The album detail must be stored before the server goes down, or the later fallback has
        // nothing to show.
        Thread.sleep(500) // the album is stored in Room on an io thread
        a.onBackPressed()
        Browse.see(a, "HomeFragment", "Raciocínio Lógico do Zero")
        val port = java.net.URI(Host.server.url).port
        Host.server.stop()
        try {
            Browse.tap(a, "Raciocínio Lógico do Zero")
            // With the server stopped, the album opened before is shown from storage.
            Browse.see(a, "AlbumDetailFragment", "Raciocínio Lógico do Zero", "Lógica proposicional")
            // Album 998 has never been opened, so there is nothing stored for it, and the error
            // screen must show.
            a.openFragment(AlbumDetailFragment.newInstance(998))
            Browse.see(a, "ErrorFragment")
        } finally {
            Host.server.start(port)
        }
        // Clicked after the server is back, so the reload reaches it. Since 998 is an unknown
        // album, the unavailable message shows.
        Browse.click(a.findViewById(R.id.btnTryAgain))
        Browse.see(a, "AlbumDetailFragment", a.getString(R.string.album_unavailable))
    }
}
