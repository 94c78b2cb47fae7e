package br.com.evbevio.pushnotification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * Registered at runtime by MainApplication for the action equal to this class's simple name. It
 * only logs what it receives.
 */
class StrategyBrodadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("StrategyBrodadcastReceiver", intent.action ?: "")
    }
}
