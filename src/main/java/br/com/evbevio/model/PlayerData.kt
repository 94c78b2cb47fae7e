/*
 * Mutable player state: track list, current position (defaulting to 1), album, seek and duration.
 */
package br.com.evbevio.model

data class PlayerData(
    var tracks: List<Track>?,
    var currentTrackPosition: Int = 1,
    var album: Album? = null,
    var seekBar: Int,
    var duration: Int
)
