/*
 * Gson request body naming a track by track_id and album_id; both ids may be null.
 */
package br.com.evbevio.model.request

import com.google.gson.annotations.SerializedName

data class TrackUrlRequest(
    @SerializedName("track_id")
    var trackId: Int?,
    @SerializedName("album_id")
    var album_id: Int?
)
