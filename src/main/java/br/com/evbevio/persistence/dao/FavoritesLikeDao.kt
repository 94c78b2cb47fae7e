/*
 * Room DAO for the favoritelike table, which holds one favorite flag per track. Rows are read all
 * at once or by track, replaced on insert, and deleted either by entity or by track id.
 */
package br.com.evbevio.persistence.dao

import androidx.annotation.RestrictTo
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.evbevio.persistence.entity.FavoritesLikeEntity

@Dao
@RestrictTo(RestrictTo.Scope.LIBRARY)
interface FavoritesLikeDao {
    @Query("SELECT * FROM favoritelike")
    fun getAll(): List<FavoritesLikeEntity>

    /**
     * Returns null when the track has no row.
     */
    @Query("SELECT * FROM favoritelike where track_id = :trackId LIMIT 1")
    fun getByTrackId(trackId: Int): FavoritesLikeEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg sectionEntity: FavoritesLikeEntity)

    @Delete
    fun delete(favoritesLikeEntity: FavoritesLikeEntity)

    /**
     * Lets a caller remove a track's row with only its id, without loading the entity first.
     */
    @Query("DELETE FROM favoritelike where track_id = :track_id")
    fun deleteByTrackId(track_id: Int)
}
