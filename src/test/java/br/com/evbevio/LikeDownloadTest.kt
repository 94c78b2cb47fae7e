/*
 * Tests likes, heard marks and downloads end to end: the app is launched from its splash through
 * Host.follow, rows and the player sheet are tapped, and each result is checked in three places,
 * namely the server through RestClient, Room through DataBaseClient on a worker thread, and the
 * list's own buttons. setUp resets what outlives each test's application (Room's tables and the
 * shared DownloadHelper) and then signs a new user in; tearDown unregisters the helper's receiver.
 * The test also plays the system: it switches the network through the ConnectivityManager shadow
 * and its callbacks, stops and restarts the server on the same port, and fetches requests queued
 * in the shadow DownloadManager by hand, announcing each with ACTION_DOWNLOAD_COMPLETE.
 */
package br.com.evbevio

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import br.com.evbevio.model.Track
import br.com.evbevio.network.RestClient
import br.com.evbevio.persistence.AppDatabase
import br.com.evbevio.persistence.DataBaseClient
import br.com.evbevio.player.PlayerManager
import br.com.evbevio.player.PlayerService
import br.com.evbevio.ui.album.AlbumDetailFragment
import br.com.evbevio.ui.album.PremiumDialogFragment
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.util.downloadhelper.DownloadHelper
import br.com.evbevio.util.downloadhelper.DownloadHelperSingleton
import br.com.evbevio.util.downloadhelper.DownloadStatus
import br.com.evbevio.util.getIdUser
import br.com.evbevio.util.getPathToTrack
import br.com.evbevio.util.getToken
import br.com.evbevio.util.saveIdUser
import br.com.evbevio.util.saveToken
import br.com.evbevio.util.widget.LikeButton
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

/** Likes, heard marks and downloads, driven from the app's start as a signed-in user. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1200dp-h4000dp")
class LikeDownloadTest {

    /**
     * A getter, so each read returns the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Assigned by openAlbum; every helper that reads views or the activity needs openAlbum to have
     * run first.
     */
    private lateinit var main: MainActivity
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    @Before
    fun setUp() {
        // Host's part: media info for ShadowMediaPlayer, and the app's singletons (Room, the shared
        // download helper) outliving each test's application.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        // Tables are emptied before the sign-in, so rows left by an earlier test cannot show up in
        // this one.
        db { it.clearAllTables() }
        val h = DownloadHelperSingleton.getInstance(null, null, null, null)
        // The helper's private downloadManager is replaced by reflection with this application's
        // DownloadManager, so its requests land where dm() and the shadow can query them; then its
        // queue, current track and status are reset.
        DownloadHelper::class.java.getDeclaredField("downloadManager").apply { isAccessible = true }.set(h, dm())
        h.tracks.clear(); h.currentDownloadingTrack = null; h.downloadStatus = DownloadStatus.stoped
        Host.signedIn()
    }

    @After
    fun tearDown() {
        DownloadHelperSingleton.getInstance(null, null, null, null).unregisterReceiver()
    }

    // ---- the user's side ----

    private fun views(v: View = main.window.decorView): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Waits for the album card with exactly this title, clicks it, waits for a track row and idles
     * 300 ms more; single() fails unless exactly one AlbumDetailFragment is attached.
     */
    private fun album(title: String): AlbumDetailFragment {
        assertTrue(Host.until { views().any { it.id == R.id.albumItemContent && it.findViewById<TextView>(R.id.album_name).text == title } })
        views().first { it.id == R.id.albumItemContent && it.findViewById<TextView>(R.id.album_name).text == title }.performClick()
        assertTrue(Host.until { views().any { it.id == R.id.track_item } })
        Host.idle(300)
        return main.supportFragmentManager.fragments.filterIsInstance<AlbumDetailFragment>().single()
    }

    /** Splash → route → home, then the album [title] from its shelf. */
    private fun openAlbum(title: String): AlbumDetailFragment {
        // Follows the app for up to 10 s of its clock; the cast fails if the route ends on another
        // activity.
        main = Host.follow(Host.launch(), 10) as MainActivity
        assertTrue(Host.until { views().any { it.id == R.id.albumItemContent } })
        return album(title)
    }

    /**
     * Idles first so a list just changed by a tap is rebound; first throws if no row has exactly
     * this title.
     */
    private fun row(title: String): View {
        Host.idle(100)
        return views().first { it.id == R.id.track_item && it.findViewById<TextView>(R.id.textTrackTitle).text == title }
    }

    /**
     * Each click is followed by 100 ms of idling, so work posted to the main looper runs before
     * the next check.
     */
    private fun View.click(id: Int) = findViewById<View>(id).performClick().also { Host.idle(100) }
    private fun liked(title: String) = row(title).findViewById<LikeButton>(R.id.likeButton).isChecked
    /**
     * Heard and downloaded states are read from content descriptions: heard against a string
     * resource, downloaded against a literal.
     */
    private fun heard(title: String) = row(title).findViewById<View>(R.id.btnHeard).contentDescription == app.getString(R.string.listenedButtonListened)
    private fun downloaded(title: String) = row(title).findViewById<View>(R.id.btnDownload).contentDescription == "downloadButton{downloaded}"
    /**
     * Clicks inside whichever dialog was shown last, so call it right after the tap that opens the
     * dialog.
     */
    private fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick().also { Host.idle(100) }
    private fun status() = main.findViewById<TextView>(R.id.text_view_downloading).text.toString()
    /**
     * The switch is pressed while its state changes and released afterwards, as a touch would
     * leave it.
     */
    private fun switch(to: Boolean) = main.findViewById<SwitchCompat>(R.id.switchDownload).run {
        isPressed = true; isChecked = to; isPressed = false; Host.idle(100)
    }

    private fun play(title: String) {
        row(title).performClick()
        // Polls until PlayerManager reports this title and a playing player, since the track is
        // prepared asynchronously.
        assertTrue(Host.until { PlayerManager.trackPlay?.title == title && PlayerManager.mediaPlayer.isPlaying })
    }

    /** Opens the player sheet (again), which wires its like and download buttons for the playing track. */
    private fun openPlayer() {
        // Closing then reopening the sheet, 500 ms each, rebinds its buttons to the track now
        // playing.
        main.findViewById<View>(R.id.close).performClick(); Host.idle(500)
        main.findViewById<View>(R.id.trackbar).performClick(); Host.idle(500)
    }

    // ---- the server's, Room's and the system's side ----

    private fun <T> db(f: (AppDatabase) -> T): T { var r: Any? = null; thread { r = f(DataBaseClient.dataBase()) }.join(); @Suppress("UNCHECKED_CAST") return r as T }
    private fun room(id: Int) = db { it.trackDao().getById(id) }
    /**
     * Asks the server afresh on each call, so polls inside Host.until see its current state; first
     * throws if the album lacks the track.
     */
    private fun serverTrack(albumId: Int, id: Int): Track =
        RestClient.restClientInstance().getAlbumsDetail(albumId).blockingGet().body()!!.data.tracks!!.first { it.id == id }
    private fun favourited() = RestClient.restClientInstance().albumsFavorited().blockingGet().body()!!.data.map { it.id }
    private fun file(albumId: Int, id: Int) = File(getPathToTrack(app.getIdUser() + "audiostrack-$id.wav" + id, "$albumId"))

    /**
     * A null active network means offline; each registered callback then gets onAvailable or
     * onLost with network 1, as the system would send, and idling lets the app's reactions run.
     */
    private fun network(on: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(if (!on) null else
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(cm).networkCallbacks.forEach { if (on) it.onAvailable(ShadowNetwork.newInstance(1)) else it.onLost(ShadowNetwork.newInstance(1)) }
        Host.idle(100)
    }

    private fun dm() = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /** Runs [f] while the server is unreachable; [toast] is the message the app then shows. */
    private fun serverDown(toast: Int, f: () -> Unit) {
        // The port is kept so the restart reuses it, since the client was built with the server's
        // URL.
        val port = java.net.URI(Host.server.url).port
        Host.server.stop()
        // The restart is in finally, so the server comes back even when f or the toast check
        // fails.
        try { f(); assertTrue(Host.until { ShadowToast.getTextOfLatestToast() == app.getString(toast) }) } finally { Host.server.start(port) }
    }

    /** The system's part of DownloadManager: fetches each pending request to its destination and broadcasts its completion. */
    private fun runDownload() {
        // Calls fetchPending until a call fetches at least one request, for up to 10 s; done stays
        // empty through calls that find nothing.
        val done = mutableListOf<Long>()
        assertTrue(Host.until { done.isNotEmpty() || fetchPending(done) })
    }

    /**
     * Requests already marked successful are skipped, so repeated calls never fetch a file twice.
     * Each one left is copied from its URL to its destination, creating parent folders, and is
     * marked with the byte count copied. Only the ids fetched in this call are broadcast: two
     * pending requests give two fetches and two ACTION_DOWNLOAD_COMPLETE broadcasts.
     */
    private fun fetchPending(done: MutableList<Long>): Boolean {
        dm().query(DownloadManager.Query()).use { c ->
            while (c.moveToNext()) {
                val id = c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_ID))
                val req = shadowOf(shadowOf(dm()).getRequest(id))
                if (req.status == DownloadManager.STATUS_SUCCESSFUL) continue
                val n = URL(req.uri.toString()).openStream().use { i -> File(req.destination.path!!).apply { parentFile?.mkdirs() }.outputStream().use { i.copyTo(it) } }
                req.totalSize = n; req.bytesSoFar = n; req.status = DownloadManager.STATUS_SUCCESSFUL
                done += id
            }
        }
        done.forEach { app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, it)) }
        Host.idle(300)
        return done.isNotEmpty()
    }

    // ---- jobs ----

    @Test
    fun likeAndHeardInTheListAndUnlikeInThePlayerReachServerRoomAndList() {
        openAlbum("Português para Concursos")
        row("Classes de palavras").click(R.id.likeButton)
        assertTrue(Host.until { serverTrack(1, 1001).favorite && room(1001)?.favorite == true })
        // Liking one track of album 1 makes album 1, and only it, appear among the user's
        // favourited albums.
        assertEquals(listOf(1), favourited())

        // The heard button toggles: the second tap clears the mark on the server, in Room and in
        // the row.
        row("Concordância verbal").click(R.id.btnHeard)
        assertTrue(Host.until { serverTrack(1, 1002).heard && room(1002)?.heard == true })
        assertTrue(heard("Concordância verbal"))
        row("Concordância verbal").click(R.id.btnHeard)
        assertTrue(Host.until { !serverTrack(1, 1002).heard && room(1002)?.heard == false })
        assertFalse(heard("Concordância verbal"))

        play("Classes de palavras")
        openPlayer()
        // The player's like button reflects the like made in the list; unliking there clears the
        // server, Room and the row.
        val like = main.findViewById<LikeButton>(R.id.like)
        assertTrue(like.isChecked)
        like.performClick()
        assertTrue(Host.until { !serverTrack(1, 1001).favorite && room(1001)?.favorite == false })
        assertEquals(emptyList<Int>(), favourited())
        assertFalse(liked("Classes de palavras"))
    }

    @Test
    fun offlineLikesUnlikesAndHeardMarksAreKeptInRoomAndSentWhenTheConnectionReturns() {
        openAlbum("Raciocínio Lógico do Zero")
        row("Conectivos lógicos").click(R.id.likeButton)
        assertTrue(Host.until { serverTrack(2, 1007).favorite })

        // Offline, each action is queued in Room by track: 1006 liked, 1007 unliked after its
        // online like, 1006 heard. The track rows already show the result, while the server still
        // holds the old state.
        network(false)
        row("O que é uma proposição").click(R.id.likeButton)
        row("Conectivos lógicos").click(R.id.likeButton)
        row("O que é uma proposição").click(R.id.btnHeard)
        assertTrue(Host.until { db { it.favoritesLikeDao().getAll() }.associate { it.track_id to it.favorite } == mapOf(1006 to true, 1007 to false) })
        assertTrue(Host.until { db { it.trackHeardDao().getAll() }.map { it.track_id to it.heard } == listOf(1006 to true) })
        assertTrue(room(1006)!!.favorite && room(1006)!!.heard && !room(1007)!!.favorite)
        assertFalse(serverTrack(2, 1006).favorite || serverTrack(2, 1006).heard || !serverTrack(2, 1007).favorite)

        // When the connection returns, the queued actions reach the server and both queue tables
        // empty.
        network(true)
        assertTrue(Host.until { serverTrack(2, 1006).favorite && serverTrack(2, 1006).heard && !serverTrack(2, 1007).favorite })
        assertTrue(Host.until { db { it.favoritesLikeDao().getAll().isEmpty() && it.trackHeardDao().getAll().isEmpty() } })
        assertTrue(liked("O que é uma proposição") && !liked("Conectivos lógicos") && heard("O que é uma proposição"))

        // The session expires: the server refuses (401) an unlike, a like and a heard mark, which wait in Room as offline ones do.
        val session = app.getToken()!! to app.getIdUser()!!
        app.saveToken("expirado")
        row("O que é uma proposição").click(R.id.likeButton)
        row("Conectivos lógicos").click(R.id.likeButton)
        row("Sequências lógicas").click(R.id.btnHeard)
        assertTrue(Host.until { db { it.favoritesLikeDao().getAll() }.associate { it.track_id to it.favorite } == mapOf(1006 to false, 1007 to true) })
        assertTrue(Host.until { db { it.trackHeardDao().getAll() }.map { it.track_id to it.heard } == listOf(1009 to true) })
        app.saveToken(session.first); app.saveIdUser(session.second)
        // Dropping and restoring the network sends a fresh onAvailable, which resends what the
        // rejected requests left queued.
        network(false); network(true)
        assertTrue(Host.until { !serverTrack(2, 1006).favorite && serverTrack(2, 1007).favorite && serverTrack(2, 1009).heard })
    }

    @Test
    fun downloadThePlayingTrackAfterTheStorageGrantThenPlayItFromTheFileAndRemoveIt() {
        openAlbum("Matemática Básica")
        // The service the app started is built and created here, as the existing comment says;
        // Robolectric does not create it on its own.
        Robolectric.buildService(PlayerService::class.java, shadowOf(app).nextStartedService).create() // the host creates the started service
        play("Frações e porcentagem")
        // A skip whose URL fails leaves the next answer, the download's, to the download.
        serverDown(R.string.error_execute_track) { main.findViewById<View>(R.id.track_forward).performClick() }
        openPlayer()
        main.findViewById<View>(R.id.buttonDownload).performClick()
        // The permission dialog: the system answers it, then the user taps again.
        assertTrue(Host.until { shadowOf(main as Activity).lastRequestedPermission != null })
        // Granting on the application makes later permission checks pass; the result callback only
        // answers the pending request.
        shadowOf(app).grantPermissions(*storage)
        main.onRequestPermissionsResult(shadowOf(main as Activity).lastRequestedPermission.requestCode, storage, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        main.findViewById<View>(R.id.buttonDownload).performClick()
        val f = file(4, 1015)
        assertTrue(Host.until { f.length() > 0 })
        val icon = main.findViewById<ImageView>(R.id.imageViewDownloadTrack)
        // The icon is checked by the resource id its drawable was created from.
        assertTrue(Host.until { shadowOf(icon.drawable).createdFromResId == R.drawable.ic_downloaded })

        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Renders the notification's content view into a FrameLayout and polls until some TextView
        // in it shows the title.
        fun notified(title: String) = Host.until { nm.getNotification(133)?.let { views(it.contentView.apply(app, FrameLayout(app))).any { v -> v is TextView && v.text == title } } == true }
        play("Regra de três")
        assertTrue(notified("Regra de três")) // posted (its cover fetched on an io thread) before the next play's
        play("Frações e porcentagem")
        // The second play of the downloaded track uses the local file's path as its data source,
        // not the server URL.
        assertEquals(DataSource.toDataSource(f.path), shadowOf(PlayerManager.mediaPlayer).dataSource)
        // The play from the file posts its own notification, over the one of the streamed play before it.
        assertTrue(notified("Frações e porcentagem"))

        openPlayer()
        // On a downloaded track the button opens a dialog; Remove deletes the file at once, while
        // Room is updated asynchronously and polled.
        main.findViewById<View>(R.id.buttonDownload).performClick(); Host.idle(100)
        dialogClick(R.id.textViewRemove)
        assertFalse(f.exists())
        assertEquals(R.drawable.ic_download, shadowOf(icon.drawable).createdFromResId)
        assertTrue(Host.until { room(1015)?.downloaded == false })
        assertFalse(downloaded("Frações e porcentagem"))
    }

    @Test
    fun downloadTracksFromTheListThenCancelAndRemoveOneLeavesTheOther() {
        shadowOf(app).grantPermissions(*storage)
        openAlbum("Ética no Serviço Público")
        // Each download is fetched before the next is queued, so every runDownload handles one
        // request.
        row("Moralidade administrativa").click(R.id.btnDownload)
        runDownload()
        row("Conflito de interesses").click(R.id.btnDownload)
        runDownload()
        assertTrue(Host.until { room(1026)?.downloaded == true && room(1027)?.downloaded == true })
        assertTrue(downloaded("Moralidade administrativa") && downloaded("Conflito de interesses"))

        // Cancel leaves both downloads: the fragment's tracks stay flagged and both files stay on
        // disk.
        row("Moralidade administrativa").click(R.id.btnDownload)
        dialogClick(R.id.textViewCancel)
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<AlbumDetailFragment>().single()
        assertTrue(fragment.tracks.filter { it.id in 1026..1027 }.all { it.dowloaded })
        assertTrue(file(8, 1026).exists() && file(8, 1027).exists())

        // Remove affects only the tapped track; the other keeps its file, its Room flag and its
        // row state.
        row("Moralidade administrativa").click(R.id.btnDownload)
        dialogClick(R.id.textViewRemove)
        assertFalse(file(8, 1026).exists())
        assertTrue(Host.until { room(1026)?.downloaded == false })
        assertFalse(downloaded("Moralidade administrativa"))
        assertTrue(downloaded("Conflito de interesses") && file(8, 1027).exists() && room(1027)!!.downloaded)
    }

    @Test
    fun aDownloadWhoseUrlFailsLeavesTheQueueAndTheNextOneRuns() {
        shadowOf(app).grantPermissions(*storage)
        openAlbum("Ética no Serviço Público")
        // The first request fails while the server is down and shows error_download; the second,
        // queued after the restart, is fetched and completes alone.
        serverDown(R.string.error_download) { row("Moralidade administrativa").click(R.id.btnDownload) }
        row("Conflito de interesses").click(R.id.btnDownload)
        runDownload()
        assertTrue(Host.until { room(1027)?.downloaded == true && downloaded("Conflito de interesses") })
        assertFalse(downloaded("Moralidade administrativa") || file(8, 1026).exists())
    }

    @Test
    fun downloadTheWholeAlbumWithItsSwitchTrackByTrackThenRemoveItButNotALockedOne() {
        shadowOf(app).grantPermissions(*storage)
        openAlbum("Ética no Serviço Público")
        // One track first from its row, so the album download is the helper's second run.
        row("Moralidade administrativa").click(R.id.btnDownload)
        runDownload()
        assertTrue(Host.until { downloaded("Moralidade administrativa") }) // the switch is tapped once the app has taken the file
        switch(true)
        // 1026 is already downloaded, so the album run starts at the second of its three tracks,
        // 1026 to 1028.
        assertEquals("Baixando 2 de 3", status())
        runDownload()
        // Waits without asserting, then checks the exact text, so a failure shows what the status
        // really read.
        Host.until { status() == "Baixando 3 de 3" }
        assertEquals("Baixando 3 de 3", status()) // not "Álbum baixado" with a track still to come
        assertTrue(downloaded("Conflito de interesses") && !downloaded("Código de conduta"))
        runDownload()
        // After the third fetch, the album's own Room row is flagged downloaded too, besides each
        // track.
        assertTrue(Host.until { db { it.albumDao().getById(8) }?.downloaded == true })
        assertTrue(Host.until { (1026..1028).all { file(8, it).exists() && room(it)?.downloaded == true } })
        assertTrue(downloaded("Código de conduta") && status().startsWith(app.getString(R.string.downloaded_album)))

        // Switching off asks first: Cancel keeps the switch on and the files; a second switch off
        // with Remove clears files, track flags and the album flag.
        switch(false)
        dialogClick(R.id.textViewCancel)
        assertTrue(main.findViewById<SwitchCompat>(R.id.switchDownload).isChecked && file(8, 1028).exists())
        switch(false)
        dialogClick(R.id.textViewRemove)
        assertTrue((1026..1028).none { file(8, it).exists() })
        assertTrue(Host.until { (1026..1028).none { room(it)!!.downloaded } && db { it.albumDao().getById(8) }?.downloaded == false })
        assertFalse(downloaded("Moralidade administrativa") || downloaded("Código de conduta"))

        main.onBackPressed(); Host.idle(300)
        album("Português para Concursos")
        // The queue size is taken before the switch, so the final check proves nothing was queued.
        val queued = dm().query(DownloadManager.Query()).use { it.count }
        switch(true)
        // On this album the switch opens PremiumDialogFragment instead, and falls back to off.
        assertTrue(main.supportFragmentManager.fragments.any { it is PremiumDialogFragment })
        assertFalse(main.findViewById<SwitchCompat>(R.id.switchDownload).isChecked)
        assertEquals(queued, dm().query(DownloadManager.Query()).use { it.count })
    }

    @Test
    fun downloadedAlbumsAreListedOfflineAndOpenFromRoomWhenTheServerIsUnreachable() {
        shadowOf(app).grantPermissions(*storage)
        openAlbum("Ética no Serviço Público")
        row("Conflito de interesses").click(R.id.btnDownload)
        runDownload()
        assertTrue(Host.until { room(1027)?.downloaded == true })

        val port = java.net.URI(Host.server.url).port
        Host.server.stop()
        try {
            // The tab is selected on the navigation view directly, then the offline tile is opened
            // while the server is stopped.
            main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.library_bottom_button
            Host.idle(300)
            main.findViewById<View>(R.id.viewOffline).performClick()
            assertTrue(Host.until { views().any { it is TextView && it.isShown && it.text == "Ética no Serviço Público" } })
            // Each of the album's teachers once, as the online lists show them.
            assertEquals("Rafael Mendes, João Pedro Alves", (views().single { it.id == R.id.teacher_name && it.isShown } as TextView).text.toString())
            // The title text itself has no listener, so the click goes to its nearest ancestor
            // that has one.
            views().first { it is TextView && it.isShown && it.text == "Ética no Serviço Público" }.let { generateSequence(it) { v -> v.parent as? View }.first { v -> v.hasOnClickListeners() } }.performClick()
            assertTrue(Host.until { views().any { it.id == R.id.track_item && it.isShown } })
            // Offline, the album lists only its downloaded track.
            assertEquals(listOf("Conflito de interesses"), views().filter { it.id == R.id.track_item && it.isShown }.map { it.findViewById<TextView>(R.id.textTrackTitle).text.toString() })
            assertTrue(downloaded("Conflito de interesses"))
        } finally {
            Host.server.start(port)
        }
    }
}
