/*
 * Models one track: fixed metadata set at construction plus mutable flags for selection, download
 * progress, playback and favorites.
 */
package br.com.evbevio.model

import java.io.Serializable

/**
 * Callers must pass id, duration, media and sectionId; Java serialization also needs Teacher and
 * Album to be Serializable.
 */
data class Track(
    val id: Int,
    val title: String? = null,
    val duration: Long,
    val media: String,
    val description: String? = null,
    var teachers: List<Teacher>? = ArrayList(),
    var selected: Boolean = false,
    var dowloaded: Boolean = false,
    var dowloadedInProgress: Boolean = false,
    var albums: List<Album>? = null,
    var media_url: String? = "",
    var playable: Boolean = false,
    var favorite:Boolean = false,
    var heard:Boolean = false,
    var sectionId: Int,
    var percentDownloaded: Float = 0f
): Serializable
