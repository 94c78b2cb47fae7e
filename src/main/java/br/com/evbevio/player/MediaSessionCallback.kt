/*
 * Forwards each MediaSessionCompat transport control to one call on the PlayerService passed in.
 */
package br.com.evbevio.player

import android.content.Context
import android.support.v4.media.session.MediaSessionCompat

/**
 * Routes the session's transport controls to the matching PlayerService callbacks.
 */
class MediaSessionCallback(val context: Context, val service: PlayerService) : MediaSessionCompat.Callback() {

    override fun onPlay() {
        service.play()
    }

    override fun onPause() {
        service.pause()
    }

    override fun onSkipToNext() {
        service.skipToNext()
    }

    override fun onSkipToPrevious() {
        service.skipToPrevious()
    }

    override fun onStop() {
        service.stop()
    }

    override fun onRewind() {
        service.rewind()
    }

    /**
     * Fast forward maps to the service's forward method and rewind to rewind, mirroring the
     * ACTION_FORWARD and ACTION_REWIND pair used for hardware buttons.
     */
    override fun onFastForward() {
        service.forward()
    }
}
