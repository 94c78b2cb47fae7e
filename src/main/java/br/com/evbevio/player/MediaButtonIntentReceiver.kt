/*
 * Turns a media-button broadcast into one PlayerService action constant and hands that constant to
 * startPlayerService.
 */
package br.com.evbevio.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent

/**
 * Turns hardware media buttons into PlayerService actions. Only the key press is handled, so one
 * button press gives one action.
 */
class MediaButtonIntentReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast that carries no KeyEvent extra is ignored.
        val event = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT) ?: return
        if (event.action != KeyEvent.ACTION_DOWN) return

        // Both the headset hook and play/pause toggle the pause state. Any key not listed returns
        // before startPlayerService, so it starts nothing.
        val action = when (event.keyCode) {
            KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> PlayerService.ACTION_TOGGLE_PAUSE
            KeyEvent.KEYCODE_MEDIA_PLAY -> PlayerService.ACTION_PLAY
            KeyEvent.KEYCODE_MEDIA_PAUSE -> PlayerService.ACTION_PAUSE
            KeyEvent.KEYCODE_MEDIA_NEXT -> PlayerService.ACTION_NEXT
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> PlayerService.ACTION_PREVIOUS
            KeyEvent.KEYCODE_MEDIA_STOP -> PlayerService.ACTION_STOP
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> PlayerService.ACTION_FORWARD
            KeyEvent.KEYCODE_MEDIA_REWIND -> PlayerService.ACTION_REWIND
            else -> return
        }
        startPlayerService(action)
    }
}
