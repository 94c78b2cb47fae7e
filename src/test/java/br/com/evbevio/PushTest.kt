/*
 * Follows a push message from Firebase Cloud Messaging to the activity it opens, and checks what
 * the application sets up when it starts. push() hands a RemoteMessage bundle to a new
 * StrategyFireBaseMessaging. tap() fires the posted notification and returns the intent it
 * started. Host.start and Host.follow then run that intent through the app's routing, and shows()
 * checks the resulting screen. Host.signedIn() decides whether the signed-in or signed-out paths
 * are taken. The last tests cover startup side effects and a failed update check that must not
 * block login or home.
 */
package br.com.evbevio

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import br.com.evbevio.player.PlayerService
import br.com.evbevio.pushnotification.StrategyBrodadcastReceiver
import br.com.evbevio.pushnotification.StrategyFireBaseMessaging
import br.com.evbevio.route.RouteActivity
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.ui.user.login.LoginActivity
import br.com.evbevio.ui.user.login.NewLoginActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push notifications, the launch with push extras, the application's start and the in-app update check. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read asks the current application for the service.
     */
    private val notifications get() = app.getSystemService(NotificationManager::class.java)

    /** The host's part: FCM hands the service a message with a notification part (unless [notified] is false) and these data keys. */
    private fun push(vararg data: Pair<String, String>, notified: Boolean = true) {
        val b = Bundle().apply {
            // The nanoTime suffix gives every message its own id, so repeated pushes within one
            // test are distinct messages.
            putString("from", "1234567890"); putString("google.message_id", "m-${System.nanoTime()}")
            // The gcm.n.* keys form the notification part that RemoteMessage exposes. Without them
            // the message carries data only.
            if (notified) { putString("gcm.n.e", "1"); putString("gcm.n.title", "Novidade"); putString("gcm.n.body", "Ouça agora") }
            data.forEach { putString(it.first, it.second) }
        }
        // A new service instance is created for each push, and onMessageReceived is called
        // directly instead of through the system.
        Robolectric.buildService(StrategyFireBaseMessaging::class.java).create().get().onMessageReceived(RemoteMessage(b))
    }

    /** Taps the posted notification; returns the activity intent it sent. */
    private fun tap(): Intent {
        // Every push posts under the same NOTIFICATION_ID, so this taps the most recent one.
        shadowOf(notifications).getNotification(StrategyFireBaseMessaging.NOTIFICATION_ID).contentIntent.send()
        Host.idle()
        // nextStartedActivity consumes the queued intent and gives null if none was started.
        return shadowOf(app).nextStartedActivity
    }

    /** The launcher started by the system with the push's data keys as extras. */
    private fun launch(vararg extras: Pair<String, String>): Activity =
        Host.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            .apply { extras.forEach { putExtra(it.first, it.second) } })

    private fun shows(a: Activity, fragment: String, text: String) {
        // The failure message lists the fragments and texts on screen, to show where routing
        // actually ended.
        assertTrue("${Host.fragments(a)} ${Host.texts(a.window.decorView)}", Host.until(15) { Host.texts(a.window.decorView).contains(text) })
        assertTrue(Host.fragments(a).toString(), Host.fragments(a).contains(fragment))
    }

    private fun outside(): Intent {
        var i: Intent? = null
        // The first intent found is kept across polls, since each read of nextStartedActivity
        // removes it from the queue.
        assertTrue(Host.until(5) { if (i == null) i = shadowOf(app).nextStartedActivity; i != null })
        return i!!
    }

    @Test
    fun pushTappedWithSessionOpensItsAlbum() {
        Host.signedIn()
        push("album_id" to "2")
        val n = shadowOf(notifications).getNotification(StrategyFireBaseMessaging.NOTIFICATION_ID)
        // The notification must name a channel, and that channel must also be registered.
        assertEquals("122", n.channelId)
        assertNotNull(notifications.getNotificationChannel("122"))
        assertEquals("Novidade", n.extras.getString("android.title"))
        assertEquals("Ouça agora", n.extras.getCharSequence("android.text").toString())
        val main = Host.follow(Host.start(tap()), 2)
        assertTrue(main is MainActivity)
        shows(main, "AlbumDetailFragment", "Raciocínio Lógico do Zero")
    }

    @Test
    fun pushTapWithSessionOpensLinkShelfOrHome() {
        Host.signedIn()
        push("link" to "https://example.com/aula")
        val link = tap()
        // A link push opens a view intent for its URL directly, without going through the app's
        // screens.
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(Uri.parse("https://example.com/aula"), link.data)

        push("shelf_id" to "2")
        shows(Host.follow(Host.start(tap()), 2), "SeeAllAlbumsFragment", "Novidades")

        push()  // no album, link or shelf: home
        val home = tap()
        assertEquals(MainActivity::class.java.name, home.component?.className)
        shows(Host.follow(Host.start(home), 2), "HomeFragment", "Em alta")

        // For a data-only message, the notification takes its title and text from the data's title
        // and message keys.
        push("title" to "Aviso", "message" to "Aula nova no ar", notified = false)  // data only: its own texts
        val n = shadowOf(notifications).getNotification(StrategyFireBaseMessaging.NOTIFICATION_ID)
        assertEquals("Aviso", n.extras.getString("android.title"))
        assertEquals("Aula nova no ar", n.extras.getCharSequence("android.text").toString())
    }

    @Test
    fun pushTapWithoutSessionRoutesToLogin() {
        push("album_id" to "2")
        val route = tap()
        assertEquals(RouteActivity::class.java.name, route.component?.className)
        // Without a session, the album id is not carried into the route activity, which leads to
        // login instead.
        assertFalse(route.hasExtra("ALBUM_ID"))
        assertTrue(Host.follow(Host.start(route), 2) is LoginActivity)
    }

    @Test
    fun launchWithAlbumExtraOpensTheAlbumThroughRoute() {
        Host.signedIn()
        val seen = mutableListOf<String>()
        // The callback records each hop. Exactly two are expected: the route activity, then
        // MainActivity.
        val main = Host.follow(launch("album_id" to "5"), 6) { seen += it }
        assertEquals(listOf("-> .route.RouteActivity", "-> .ui.main.MainActivity"), seen)
        shows(main, "AlbumDetailFragment", "Redação Nota Mil")
    }

    @Test
    fun launchWithLinkGoesStraightHomeWhichOpensTheBrowser() {
        Host.signedIn()
        launch("link" to "https://example.com/aviso")
        Host.idle(3100)
        // With a link extra, the launch goes straight to MainActivity rather than through the
        // route activity.
        val home = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component?.className)
        Host.start(home)
        // Home then starts the view intent for the link.
        assertEquals(Uri.parse("https://example.com/aviso"), outside().data)
    }

    @Test
    fun applicationStartSetsUpChannelTopicsServiceReceiverAndNetwork() {
        assertNotNull(notifications.getNotificationChannel("133"))
        // The prefs file holds the pending topic operations. The check looks for entries for the
        // android and student topics.
        val topics = app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
            .getString("topic_operation_queue", "")!!
        assertTrue(topics, topics.contains("S!android") && topics.contains("S!student"))
        // peekNextStartedService leaves the intent queued, unlike nextStartedService.
        assertEquals(PlayerService::class.java.name, shadowOf(app).peekNextStartedService()?.component?.className)
        assertTrue(shadowOf(app).registeredReceivers.any {
            it.broadcastReceiver is StrategyBrodadcastReceiver && it.intentFilter.hasAction("StrategyBrodadcastReceiver")
        })
        assertTrue(shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.isNotEmpty())
    }

    @Test
    fun updateCheckFailsWithoutPlayStoreAndTheAppGoesOn() {
        val login = Host.follow(Host.launch(), 10) as LoginActivity
        // Under Robolectric the update service is not available, so the task completes without
        // success.
        assertTrue(Host.until(5) { login.appUpdateInfoTask?.isComplete == true })
        assertFalse(login.appUpdateInfoTask!!.isSuccessful)
        login.findViewById<Button>(R.id.btnLogin).performClick()
        assertTrue(Host.follow(login, 1) is NewLoginActivity)

        Host.signedIn()
        val main = Host.follow(launch(), 4) as MainActivity
        assertTrue(Host.until(5) { main.appUpdateInfoTask?.isComplete == true })
        assertFalse(main.appUpdateInfoTask!!.isSuccessful)
        shows(main, "HomeFragment", "Em alta")
        // Drains every activity started for a result and confirms none used request code 22, so no
        // update flow was started.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivityForResult }.none { it.requestCode == 22 })
    }
}
