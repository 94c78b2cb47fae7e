package br.com.evbevio.player

import br.com.evbevio.model.Track

/**
 * Playback events reported by PlayerManager to the listener set with setPlayerListener.
 */
interface PlayerListener {
    fun payerPrepared()
    fun playerPaused()
    fun playerPlay()
    fun completeTrack()
    fun errorExecuteTrack(track: Track?)
}
