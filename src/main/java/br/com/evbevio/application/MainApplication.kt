/*
 * Sets up process-wide services each time the application process starts: Crashlytics, a silent
 * notification channel, analytics, Firebase topic subscriptions, the player service, a broadcast
 * receiver and network monitoring. The companion field exposes this instance statically. It is
 * assigned right after super.onCreate, so reading it before then throws. When the application
 * terminates, the download helper's receiver is unregistered.
 */
package br.com.evbevio.application

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import br.com.evbevio.player.PlayerService
import br.com.evbevio.pushnotification.StrategyBrodadcastReceiver
import br.com.evbevio.util.downloadhelper.DownloadHelperSingleton
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import io.fabric.sdk.android.Fabric
import io.reactivex.plugins.RxJavaPlugins
import unnamed.NetworkLiveData

open class MainApplication : Application(){

    companion object {
        lateinit var application: MainApplication
    }

    lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate() {
        super.onCreate()
        application = this

        Fabric.with(this, Crashlytics())

        createNotificationChannel()

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // An empty handler drops errors that RxJava cannot deliver to a subscriber, such as those
        // raised after disposal. Without it they would reach the thread's uncaught-exception
        // handler and crash the app.
        RxJavaPlugins.setErrorHandler {}

        subscribeToTopicGlobal()

        val intent = Intent(this, PlayerService::class.java)
        // On API 26+, startService throws IllegalStateException while the app is in the
        // background. The fallback starts it as a foreground service instead, which must then call
        // startForeground promptly.
        try {
            startService(intent)
        } catch (ise: IllegalStateException) {
            ContextCompat.startForegroundService(this, intent)
        }

        // The action string is the receiver's simple class name, so a broadcast must use exactly
        // that action to reach it.
        registerReceiver(StrategyBrodadcastReceiver(), IntentFilter(StrategyBrodadcastReceiver::class.java.simpleName))

        NetworkLiveData.init(this)
    }

    override fun onTerminate() {
        DownloadHelperSingleton.getInstance(null, null, null, null).unregisterReceiver()
        super.onTerminate()
    }

    private fun subscribeToTopicGlobal() {
        // Each subscription only logs its outcome, and a failed one is not retried.
        FirebaseMessaging.getInstance().subscribeToTopic("android")
            .addOnCompleteListener { task ->
                var msg = "msg_subscribed"
                if (!task.isSuccessful) {
                    msg = "msg_subscribe_failed"
                }
                Log.d("addOnCompleteListener", msg)
            }
        FirebaseMessaging.getInstance().subscribeToTopic("student")
            .addOnCompleteListener { task ->
                var msg = "msg_subscribed"
                if (!task.isSuccessful) {
                    msg = "msg_subscribe_failed"
                }
                Log.d("addOnCompleteListener", msg)
            }
    }

    private fun createNotificationChannel() {

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val name = "Estratégia Cast Channel"
            val id ="133"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(id, name, importance).apply {
                // A null sound makes notifications on this channel silent. Notifications must be
                // posted with the id "133" to use this channel.
                setSound(null, null)
            }
            // Register the channel with the system
            val notificationManager: NotificationManager? = getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)

        }
    }

}
