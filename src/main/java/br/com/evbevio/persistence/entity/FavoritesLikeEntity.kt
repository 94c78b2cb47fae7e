/*
 * Room entity holding a track's favorite flag, convertible into a FavoritesLikeRequest.
 */
package br.com.evbevio.persistence.entity

import androidx.annotation.RestrictTo
import androidx.room.Entity
import androidx.room.PrimaryKey
import br.com.evbevio.model.request.FavoritesLikeRequest

/**
 * track_id is the primary key, so each track has at most one row.
 */
@Entity(tableName = "favoritelike")
@RestrictTo(RestrictTo.Scope.LIBRARY)
data class FavoritesLikeEntity(
    @PrimaryKey val track_id: Int,
    val album_id: Int,
    val favorite: Boolean
) {
    /**
     * Copies all three columns into the request.
     */
    fun toFavoritesLikeRequest() = FavoritesLikeRequest(
        trackId = track_id,
        album_id = album_id,
        favorite = favorite
    )
}
