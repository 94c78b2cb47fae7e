@file:JvmName("PlayerServiceKt")

package br.com.evbevio.player

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import br.com.evbevio.application.MainApplication

fun startPlayerService(){
    val intentService = Intent(MainApplication.application, PlayerService::class.java)
    MainApplication.application.startService(intentService)
}

/**
 * The service handles the action in onStartCommand, as it does for the notification buttons.
 */
fun startPlayerService(action : String){
    val intentService = Intent(MainApplication.application, PlayerService::class.java)
    intentService.action = action
    MainApplication.application.startService(intentService)
}

/**
 * Stops the service and removes the player notification.
 */
fun Context.stopPlayerService(){
    val intentService = Intent(this, PlayerService::class.java)
    this.stopService(intentService)

    val notiMgr = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // 133 is the id buildNotification posts under. Stopping the service alone leaves it showing.
    notiMgr.cancel(133)

}
