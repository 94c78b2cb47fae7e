/*
 * Names a track and an album by number, with favorite false unless set.
 */
package br.com.evbevio.model.request

import com.google.gson.annotations.SerializedName

data class FavoritesLikeRequest(
    @SerializedName("track_id")
    var trackId: Int,

    @SerializedName("album_id")
    var album_id: Int,

    var favorite: Boolean = false,
)
