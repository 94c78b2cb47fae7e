/*
 * Gson request body marking a track heard or unheard, keyed by JSON track_id and album_id.
 */
package br.com.evbevio.model.request

import com.google.gson.annotations.SerializedName

data class TrackHeardRequest(
    @SerializedName("track_id")
    var trackId: Int,
    @SerializedName("album_id")
    var album_id: Int,
    var heard: Boolean
)
