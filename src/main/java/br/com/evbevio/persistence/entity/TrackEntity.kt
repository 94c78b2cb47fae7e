/*
 * Holds one stored track and maps it to the Track model through toTrack.
 */
package br.com.evbevio.persistence.entity

import br.com.evbevio.model.Track

data class TrackEntity(
    val id: Int,
    val title: String? = null,
    val duration: Long,
    val media: String,
    val description: String? = null,
    var selected: Boolean = false,
    var downloaded: Boolean = false,
    var media_url: String? = "",
    val playable: Boolean,
    val favorite: Boolean,
    val heard: Boolean,
    val sectionId: Int = 0,
    val albumId: Int = 0
) {
    fun toTrack(): Track {
        // Arguments are positional, so their order must match Track's constructor; the fixed null,
        // false and null fill slots with no entity field, and albumId is not passed.
        return Track(
            id,
            title,
            duration,
            media,
            description,
            null,
            selected,
            downloaded,
            false,
            null,
            media_url,
            playable,
            favorite,
            heard,
            sectionId
        )
    }
}
