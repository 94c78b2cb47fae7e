/*
 * Room DAO for the trackheard table. It records listens per track and can fetch the most recent
 * record for a track or delete all records for a track.
 */
package br.com.evbevio.persistence.dao

import androidx.annotation.RestrictTo
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.evbevio.persistence.entity.TrackHeardEntity

@Dao
@RestrictTo(RestrictTo.Scope.LIBRARY)
interface TrackHeardDao {
    @Query("SELECT * FROM trackheard")
    fun getAll(): List<TrackHeardEntity>

    /**
     * Ordering by id descending with LIMIT 1 yields the newest row, in a list that holds zero or
     * one element.
     */
    @Query("SELECT * FROM trackheard where trackId = :trackId ORDER BY id DESC LIMIT 1")
    fun getByTrackId(trackId: Int): List<TrackHeardEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg sectionEntity: TrackHeardEntity)

    @Delete
    fun delete(trackHeardEntity: TrackHeardEntity)

    @Query("DELETE FROM trackheard WHERE trackId = :track_id")
    fun deleteByTrackId(track_id: Int)
}
