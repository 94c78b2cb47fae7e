/*
 * Turns each incoming Firebase message into a system notification. When the service is created it
 * registers a high-importance channel on Android O and later. Each message's data keys are mapped
 * into a PushContent through a Gson round trip, the notification part may override the title and
 * message, and the result is posted under one fixed id. The tap target depends on the stored
 * token: without one the tap opens the routing screen, and with one it opens the main screen aimed
 * at an album, a link or a shelf.
 */
package br.com.evbevio.pushnotification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import br.com.evbevio.R
import br.com.evbevio.application.MainApplication
import br.com.evbevio.route.RouteActivity
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.util.getToken
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

class StrategyFireBaseMessaging : FirebaseMessagingService() {

    companion object {
        const val LINK = "LINK"
        const val CHANNEL_NAME: String = "Northwind"
        const val CHANNEL_ID: String = "122"
        const val CHANNEL_DESC: String = "Northwind Notifications"
        /**
         * The same id is used for every notification, so each new push replaces the one still on
         * screen.
         */
        const val NOTIFICATION_ID: Int = 10031944
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel(applicationContext)
    }

    override fun onNewToken(token: String) = Unit

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The string-to-string data map becomes a JSON object so that Gson can bind it by field
        // name. For example, the keys "title" and "album_id" fill those fields, and keys with no
        // matching field are dropped.
        val body = Gson().toJson(remoteMessage.data)
        Log.i("onMessageReceived", body)
        val pushContent = Gson().fromJson(body, PushContent::class.java)
        // A notification part's title and body take the place of the title and message data
        // keys; a data-only message keeps those.
        pushContent?.title = remoteMessage.notification?.title ?: pushContent?.title
        pushContent?.message = remoteMessage.notification?.body ?: pushContent?.message

        val notificationManager = NotificationManagerCompat.from(applicationContext)
        pushContent?.let {
            notificationManager.notify(NOTIFICATION_ID, buildNotification(it).build())
        }
    }


    private fun createNotificationChannel(context: Context) {
        // Channels exist only from API 26, and earlier versions take their priority from the
        // builder's setPriority instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
            channel.description = CHANNEL_DESC
            channel.enableLights(true)

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun intentDefault(): Intent {
        val notificationIntent = Intent(this, RouteActivity::class.java)
        // This starts the routing screen in a fresh task and clears any task that already exists.
        notificationIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        return notificationIntent
    }

    private fun buildNotification(pushContent: PushContent): NotificationCompat.Builder {
        var notificationIntent: Intent = intentDefault()

        val token = MainApplication.application.applicationContext.getToken()
        // A null or empty token keeps the routing-screen intent and ignores every target in the
        // payload.
        if (token != null && token.isNotEmpty()) {
            notificationIntent = Intent(this, MainActivity::class.java)
            notificationIntent.flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // Album id takes precedence over link, and link over shelf id; with none of them home
            // opens as is.
            if (pushContent.album_id != 0) {
                notificationIntent.putExtra("ALBUM_ID", pushContent.album_id)
            } else if (pushContent.link.isNotEmpty()) {
                // This replaces the main-screen intent entirely, so the tap opens whatever handles
                // the URI and the flags set above are not carried over.
                notificationIntent = Intent(Intent.ACTION_VIEW, Uri.parse(pushContent.link))
            } else if (pushContent.shelf_id != 0) {
                notificationIntent.putExtra(MainActivity.SHELF_ID, pushContent.shelf_id)
            }
        }

        // Because the request code is 0 and FLAG_UPDATE_CURRENT is set, a matching pending intent
        // from an earlier push is reused and takes this intent's extras.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.icon_notification)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    applicationContext.resources,
                    R.drawable.icon_notification
                )
            )
            .setContentText(pushContent.message)
            .setContentTitle(pushContent.title)
            .setColor(ContextCompat.getColor(applicationContext, R.color.brownish_gray))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
    }

}
