/*
 * Drives the signed-in app's audio player from end to end under Robolectric. Each test opens an
 * album from home and taps a track row, then checks the shared PlayerManager.mediaPlayer, the
 * screen's texts, the bottom sheet, the notification, the restored state, and the server and Room
 * records. Three nested shadows fill gaps so that speed, seek targets and session transport
 * controls reach the app's code. The helpers read the activity and service that start() assigns,
 * so start() or album() has to run before them. Every source lasts 100 000 ms, which the time
 * checks depend on, and stopPlayer() returns the player to an idle state after each test.
 */
package br.com.evbevio

import android.app.Instrumentation
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Handler
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import br.com.evbevio.network.RestClient
import br.com.evbevio.persistence.DataBaseClient
import br.com.evbevio.player.ControlSpeedDialogFragment
import br.com.evbevio.player.MediaButtonIntentReceiver
import br.com.evbevio.player.PlayerManager
import br.com.evbevio.player.PlayerService
import br.com.evbevio.ui.album.PremiumDialogFragment
import br.com.evbevio.ui.main.MainActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.After
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowViewRootImpl
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.util.DataSource

/**
 * The tall 1600dp screen gives lists room to lay out many rows at once, which matters because
 * row() can only find views that exist in the tree. The shadows list turns on the three nested
 * shadows for every test in this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp", shadows = [PlayerTest.SpeedShadow::class, PlayerTest.SessionShadow::class, PlayerTest.ControlsShadow::class])
class PlayerTest {

    /** Host: Robolectric's MediaPlayer keeps no playback speed, and reports the old position while a seek is under way; this one keeps the speed and reports the seek's target, as a device does. */
    @Implements(MediaPlayer::class)
    class SpeedShadow : ShadowMediaPlayer() {
        /**
         * Starts at speed 1f, so a read made before the app sets any speed returns normal speed.
         */
        private var params = PlaybackParams().setSpeed(1f)
        @Implementation fun getPlaybackParams(): PlaybackParams = params
        @Implementation fun setPlaybackParams(p: PlaybackParams) { params = p }
        /**
         * While a seek is pending, the reported position is its target clamped to 0..duration.
         * With a 100 000 ms source, a forward seek from 95 000 to 105 000 reads as 100 000.
         */
        @Implementation override fun getCurrentPosition(): Int = if (pendingSeek >= 0) pendingSeek.coerceIn(0, mediaInfo.duration) else super.getCurrentPosition()
    }

    /** Host: the system's link from a session's controller to the session's callback, which Robolectric lacks. */
    @Implements(MediaSession::class)
    class SessionShadow : ShadowMediaSession() {
        /**
         * The handler is ignored, so ControlsShadow calls the callback's methods directly on the
         * caller's thread and the effects can be seen at once.
         */
        @Implementation fun setCallback(callback: MediaSession.Callback?, handler: Handler?) { SessionShadow.callback = callback }
        /**
         * There is one shared slot, so the session that called setCallback most recently is the
         * one that receives every transport control.
         */
        companion object { var callback: MediaSession.Callback? = null }
    }

    /**
     * Forwards each transport control to the stored callback. This lets the app's MediaController
     * calls land in the app's own MediaSession.Callback.
     */
    @Implements(MediaController.TransportControls::class)
    class ControlsShadow {
        /**
         * The !! throws NullPointerException if a control is used before any session has set a
         * callback.
         */
        private val c get() = SessionShadow.callback!!
        @Implementation fun play() = c.onPlay()
        @Implementation fun pause() = c.onPause()
        @Implementation fun skipToNext() = c.onSkipToNext()
        @Implementation fun skipToPrevious() = c.onSkipToPrevious()
        @Implementation fun stop() = c.onStop()
        @Implementation fun rewind() = c.onRewind()
        @Implementation fun fastForward() = c.onFastForward()
    }

    /**
     * start() reassigns this field, so after close() and a fresh start() it points at the new
     * activity.
     */
    private lateinit var a: MainActivity
    /**
     * This is only assigned when the app has queued a service start. Tests that call
     * onStartCommand depend on start() having found one.
     */
    private lateinit var service: PlayerService
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read picks up whatever player PlayerManager currently holds.
     */
    private val mp get() = PlayerManager.mediaPlayer

    /** Host: each source holds 100 s; the activity in front has the window's focus, and the PlayerService the app started is created. */
    private fun start(): MainActivity {
        // The duration of 100 000 ms is the "01 : 40" checked below and the end of a track that
        // Host.idle(100_000) reaches. The 0 is the preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100_000, 0) }
        // The cast fails with ClassCastException if the launch does not end on MainActivity.
        a = Host.follow(Host.launch(), 5) as MainActivity
        Shadow.extract<ShadowViewRootImpl>(a.window.decorView.viewRootImpl).callWindowFocusChanged(true)
        // nextStartedService removes the queued intent. If none was queued, service stays
        // unassigned.
        shadowOf(app).nextStartedService?.let { service = Robolectric.buildService(PlayerService::class.java, it).create().get() }
        return a
    }

    /** Signed in, from the app's start, on home's first album. */
    private fun album(): MainActivity {
        Host.signedIn()
        start()
        // Home's album items appear asynchronously, so the test waits for them before clicking the
        // first one.
        assertTrue(Host.until { views().any { it.id == R.id.albumItemContent } })
        views().first { it.id == R.id.albumItemContent }.performClick()
        // The "Classes de palavras" row is what shows that the album detail has been laid out.
        assertTrue(Host.until { row("Classes de palavras") != null })
        return a
    }

    /**
     * Walks the tree depth-first, listing each view before its children and including the root.
     * Hidden views are listed too.
     */
    private fun views(v: View = a.window.decorView): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Returns null when no laid-out row has this title. Callers use !! so that a missing row fails
     * at once.
     */
    private fun row(title: String) = views().firstOrNull { it.id == R.id.track_item && it.findViewById<TextView>(R.id.textTrackTitle).text == title }

    private fun text(id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) { a.findViewById<View>(id).performClick(); Host.idle(100) }

    /**
     * Builds the data source the player should be given for a track id, so that a comparison with
     * shadowOf(mp).dataSource identifies the track.
     */
    private fun url(track: Int) = DataSource.toDataSource(Host.server.url + "audios/track-$track.wav")

    /** Waits until [track]'s URL plays. */
    private fun plays(track: Int) =
        Host.until { mp.isPlaying && shadowOf(mp).dataSource == url(track) }.also { assertTrue("plays $track", it) }

    /** Whether a premium dialog is up, in the activity or the album; dismisses it. */
    private fun premium(): Boolean {
        Host.idle()
        val fm = a.supportFragmentManager
        // Looks one level into each fragment's child manager because the dialog may be shown from
        // the album fragment rather than the activity.
        val up = (fm.fragments + fm.fragments.flatMap { it.childFragmentManager.fragments }).filterIsInstance<PremiumDialogFragment>()
        // Dismissing keeps the dialog from covering the views that later clicks target.
        up.forEach { it.dismiss() }
        Host.idle()
        return up.isNotEmpty()
    }

    /** The app is closed: its activity is paused, stopped and destroyed. */
    private fun close(activity: MainActivity) {
        // The activity's Instrumentation is a private field, so it is read by reflection.
        val i = ReflectionHelpers.getField<Instrumentation>(activity, "mInstrumentation")
        // Called in lifecycle order so that each callback finds the state the previous one left.
        i.callActivityOnPause(activity); i.callActivityOnStop(activity); i.callActivityOnDestroy(activity)
        Host.idle()
    }

    @After
    fun stopPlayer() {
        // Stops and resets the shared player so the next test starts with no data source and
        // nothing playing.
        PlayerManager.stop()
        mp.reset()
    }

    @Test
    fun playsATrackTheAlbumAndSkipsALockedTrack() {
        album()
        row("Concordância verbal")!!.performClick()
        plays(1002)
        // After 3 s of play, current_time reads "00 : 03". remaining_time still reads "01 : 40",
        // the whole 100 000 ms.
        Host.idle(3000)
        assertEquals(a.getColor(R.color.light_royal_blue), row("Concordância verbal")!!.findViewById<TextView>(R.id.textTrackTitle).currentTextColor)
        for (id in listOf(R.id.track_bottom_title, R.id.track_title, R.id.track_name)) assertEquals("Concordância verbal", text(id))
        assertEquals("Ana Beatriz Souza", text(R.id.track_bottom_course))
        assertEquals("Ana Beatriz Souza", text(R.id.track_course))
        assertEquals("00 : 03", text(R.id.current_time))
        assertEquals("01 : 40", text(R.id.remaining_time))
        // The cover counts as loaded once its drawable's class is PicassoDrawable.
        assertTrue(Host.until { a.findViewById<android.widget.ImageView>(R.id.album_image_thumb).drawable.javaClass.simpleName == "PicassoDrawable" })

        // The album's play button starts from its first track, 1001, not from the one that was
        // playing.
        click(R.id.buttonPlayAudio)
        plays(1001)
        row("Crase sem mistério")!!.performClick()
        // Tapping a locked row raises the premium dialog, and playback moves on to 1004.
        assertTrue(premium())
        plays(1004)
    }

    @Test
    fun controlsPlayPauseSkipSeekAndSpeed() {
        album()
        row("Concordância verbal")!!.performClick()
        plays(1002)
        click(R.id.mini_play_pause)
        assertFalse(mp.isPlaying)
        click(R.id.play_pause)
        assertTrue(mp.isPlaying)

        // Twenty seconds in gives room for a 10 s rewind to land without being clamped at 0.
        Host.idle(20_000)
        val p = mp.currentPosition
        a.findViewById<View>(R.id.forward).performClick()
        Host.idle()
        // SpeedShadow reports the seek target, so forward must add exactly 10 000 ms.
        assertEquals(p + 10_000, mp.currentPosition)
        a.findViewById<View>(R.id.rewind).performClick()
        Host.idle()
        assertEquals(p, mp.currentPosition)
        Host.idle(1000)
        val bar = a.findViewById<SeekBar>(R.id.musicSeekBar)
        // The bar is refreshed periodically, so it may trail the player by up to 1 s but never
        // lead it.
        assertTrue(mp.currentPosition - bar.progress in 0..1000)
        val t = SystemClock.uptimeMillis()
        val y = bar.height / 2f
        // Drags from a quarter to half of the bar's width, with every event sharing one down time
        // t. Half of 100 000 is about 50 000, and the 40 000..60 000 range allows for the bar's
        // padding.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to bar.width / 4f, MotionEvent.ACTION_MOVE to bar.width / 2f, MotionEvent.ACTION_UP to bar.width / 2f))
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        Host.idle()
        assertTrue(mp.currentPosition in 40_000..60_000)
        Host.idle(1000)
        // time() uses the app's own formatter, so the label is compared with the same format the
        // screen uses.
        assertEquals(time(bar.progress), text(R.id.current_time))

        click(R.id.button_control_speed)
        // single() fails if the dialog is not shown, or is shown twice.
        val speed = a.supportFragmentManager.fragments.filterIsInstance<ControlSpeedDialogFragment>().single()
        speed.requireView().findViewById<View>(R.id.radioButtonOneHalf).performClick()
        // The speed read back is the one the app set, because SpeedShadow keeps the params.
        assertEquals(1.5f, mp.playbackParams.speed)
        assertEquals("1.5x", text(R.id.button_control_speed))
        assertEquals("1.5x", text(R.id.button_control_speed_mini))
        speed.dismiss()

        // Next skips the locked 1003 for 1004, whose URL is fetched; previous skips it back to 1002.
        click(R.id.track_forward)
        assertTrue(premium())
        plays(1004)
        click(R.id.track_backwards)
        assertTrue(premium())
        plays(1002)
        Host.idle(1000)
        // A null lastRequestedPermission means skipping tracks asked for no runtime permission.
        assertNull("nothing else is fetched or asked", shadowOf(a).lastRequestedPermission)

        click(R.id.mini_play_pause)
        // The reset ensures the toast read below comes from this click.
        ShadowToast.reset()
        click(R.id.button_control_speed_mini)
        assertEquals("Altere a velocidade após iniciar o áudio...", ShadowToast.getTextOfLatestToast())
        // While paused, the speed button only shows a toast. No dialog fragment stays added.
        assertTrue(a.supportFragmentManager.fragments.none { it is DialogFragment && it.isAdded })
    }

    /**
     * Formats milliseconds with the app's own converter, as used for current_time.
     */
    private fun time(ms: Int) = br.com.evbevio.util.ChangeMiliToHour.transform(ms.toLong())

    @Test
    fun theEndOfATrackPlaysTheNextAndTheEndOfTheListStops() {
        album()
        row("Concordância verbal")!!.performClick()
        plays(1002)
        // One hundred seconds plays 1002 to its end, and the next unlocked track starts.
        Host.idle(100_000)
        plays(1004)
        // The result is ignored here; the call only clears a dialog if one is up.
        premium()
        Host.idle(100_000)
        // The extra 2 s lets the end of 1004, the last track, be handled. Playback then stops, and
        // the player keeps 1004 as its data source.
        Host.idle(2000)
        assertFalse(mp.isPlaying)
        assertEquals(url(1004), shadowOf(mp).dataSource)
    }

    @Test
    fun theSheetExpandsAndCollapsesAndBackCollapsesItFirst() {
        album()
        row("Classes de palavras")!!.performClick()
        plays(1001)
        // BottomSheetBehavior.from throws if track_layout does not carry a bottom sheet behavior.
        val sheet = BottomSheetBehavior.from(a.findViewById<View>(R.id.track_layout))
        click(R.id.trackbar)
        assertTrue(Host.until { sheet.state == BottomSheetBehavior.STATE_EXPANDED })
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.track_toolbar).visibility)
        click(R.id.close)
        assertTrue(Host.until { sheet.state == BottomSheetBehavior.STATE_COLLAPSED })
        click(R.id.trackbar)
        assertTrue(Host.until { sheet.state == BottomSheetBehavior.STATE_EXPANDED })
        // The first back press only collapses the sheet and leaves the fragment stack alone. The
        // second back press pops the album and returns to home.
        a.onBackPressed()
        assertTrue(Host.until { sheet.state == BottomSheetBehavior.STATE_COLLAPSED })
        assertEquals(listOf("AlbumDetailFragment"), Host.fragments(a))
        a.onBackPressed()
        assertTrue(Host.until { Host.fragments(a) == listOf("HomeFragment") })
    }

    @Test
    fun at90PercentTheTrackIsMarkedHeardOnTheServerInRoomAndInTheList() {
        album()
        row("Classes de palavras")!!.performClick()
        // Nine forward skips of 10 000 ms reach 90 000 of 100 000, which is 90%. The result of the
        // wait for playback is not checked.
        Host.until { mp.isPlaying }; repeat(9) { click(R.id.forward) }
        Host.idle(1500)
        val heard = a.getString(R.string.listenedButtonListened)
        assertTrue(Host.until { row("Classes de palavras")!!.findViewById<View>(R.id.imageViewHeard).contentDescription == heard })
        assertTrue(Host.until {
            // Reads album 1 from the server through the app's client, blocking, and checks that
            // track 1001 is flagged heard.
            RestClient.restClientInstance().getAlbumsDetail(1).blockingGet().body()!!.data.tracks!!.single { it.id == 1001 }.heard
        })
        // The Room query runs on its own thread because Room rejects main-thread queries by
        // default. join() makes the value written there visible before h is read.
        assertTrue(Host.until { var h = false; thread { h = DataBaseClient.dataBase().trackDao().getByAlbumId(1).single { it.id == 1001 }.heard }.join(); h })
    }

    @Test
    fun theNotificationShowsTheTrackAndItsControlsAndMediaButtonsActOnThePlayer() {
        album()
        row("Concordância verbal")!!.performClick()
        plays(1002)
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // 133 is the id under which the player's notification is looked up.
        assertTrue(Host.until { nm.getNotification(133) != null })
        // Inflates the notification's RemoteViews into a throwaway parent and collects the text of
        // every TextView.
        val shown = views(nm.getNotification(133).contentView.apply(app, FrameLayout(app))).mapNotNull { (it as? TextView)?.text?.toString() }
        assertTrue(shown.toString(), "Concordância verbal" in shown && "Português para Concursos" in shown)

        // Calls onStartCommand directly with an action intent, the same kind of intent a
        // notification button sends.
        fun control(action: String) { service.onStartCommand(Intent(app, PlayerService::class.java).setAction(action), 0, 1); Host.idle(100) }
        control(PlayerService.ACTION_PAUSE)
        assertFalse(mp.isPlaying)
        control(PlayerService.ACTION_PLAY)
        assertTrue(mp.isPlaying)
        val p = mp.currentPosition
        control(PlayerService.ACTION_FORWARD)
        // The range up to 10 200 tolerates the roughly 100 ms of play during the idle after the
        // skip.
        assertTrue(mp.currentPosition - p in 10_000..10_200)
        control(PlayerService.ACTION_REWIND)
        assertTrue(mp.currentPosition - p in 0..400)
        control(PlayerService.ACTION_NEXT)
        premium()
        plays(1004)
        control(PlayerService.ACTION_PREVIOUS)
        premium()
        plays(1002)

        // The system hands a hardware button to the session's receiver, which starts the service with its action.
        fun button(key: Int) {
            // The receiver turns the key event into a queued service start. That start is then fed
            // to the service, and the assertNull confirms only one was queued.
            MediaButtonIntentReceiver().onReceive(app, Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, key)))
            service.onStartCommand(shadowOf(app).nextStartedService, 0, 2)
            assertNull(shadowOf(app).nextStartedService)
            Host.idle(100)
        }
        button(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        assertFalse(mp.isPlaying)
        button(KeyEvent.KEYCODE_MEDIA_PLAY)
        assertTrue(mp.isPlaying)
        button(KeyEvent.KEYCODE_MEDIA_NEXT)
        premium()
        plays(1004)
        button(KeyEvent.KEYCODE_MEDIA_STOP)
        Host.idle(1000)
        assertFalse(mp.isPlaying)

        // The condition never holds, so this always waits out the full timeout before the activity
        // is closed.
        Host.until(2) { false } // the notification's cover is fetched on an io thread
        close(a)
        // Once playback has stopped and the activity is destroyed, the player's notification is
        // gone.
        assertNull(nm.getNotification(133))
    }

    @Test
    fun theClosedAppRestoresTheLastTrackAndPositionAndResumesThere() {
        album()
        row("Como ler o enunciado")!!.performClick()
        plays(1004)
        // Five seconds in, the track is paused before closing, so there is a saved position to
        // restore.
        Host.idle(5000)
        click(R.id.mini_play_pause)
        close(a)

        // start() again assigns a new activity and service, and this activity must restore the
        // track without any tap.
        start()
        assertTrue(Host.until { text(R.id.track_bottom_title) == "Como ler o enunciado" })
        assertEquals("00 : 05", text(R.id.current_time))
        assertEquals("01 : 40", text(R.id.remaining_time))
        assertEquals("Fernanda Rocha", text(R.id.track_bottom_course))
        assertTrue(a.findViewById<SeekBar>(R.id.musicSeekBar).progress in 5000..5500)
        click(R.id.mini_play_pause)
        plays(1004)
        // Resuming continues from the restored position, not from the start of the track.
        assertTrue(mp.currentPosition in 5000..5500)
    }

    @Test
    fun aTrackWhoseUrlFailsIsNotPlayedAndSaysSo() {
        album()
        // The port is kept so the server can come back at the same address, which the app's URLs
        // still point to.
        val port = java.net.URI(Host.server.url).port
        Host.server.stop()
        try {
            ShadowToast.reset()
            row("Classes de palavras")!!.performClick()
            assertTrue(Host.until { ShadowToast.getTextOfLatestToast() == a.getString(R.string.error_execute_track) })
            assertFalse(mp.isPlaying)
        } finally {
            // Restarting in finally brings the server back even when an assertion above fails.
            Host.server.start(port)
        }
    }
}
