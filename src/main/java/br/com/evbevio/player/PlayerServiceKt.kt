@file:JvmName("PlayerServiceKt")

package br.com.evbevio.player

import android.app.NotificationManager
import android.content.Context
import android.content.Intent

fun startPlayerService(){
}

fun startPlayerService(action : String){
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
