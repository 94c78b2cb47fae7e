/*
 * One track to fetch; only mediaUrl can be reassigned after creation.
 */
package br.com.evbevio.util.downloadhelper

data class TrackDownload(
    val trackId: Int,
    val albumId: Int,
    val sectionId: Int,
    val media: String,
    var mediaUrl: String,
    val title: String,
    val isAlbumDownload: Boolean
)
