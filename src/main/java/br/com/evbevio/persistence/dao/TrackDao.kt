/*
 * Room DAO for the tracks table. Each track carries a sectionId and an albumId, so most lookups
 * filter by those. A downloaded flag of 1 marks tracks stored for offline use. Inserts and updates
 * use replace-on-conflict.
 */
package br.com.evbevio.persistence.dao

import androidx.annotation.RestrictTo
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import br.com.evbevio.persistence.entity.TrackEntity

@Dao
@RestrictTo(RestrictTo.Scope.LIBRARY)
interface TrackDao {

    @Query("SELECT * FROM tracks")
    fun getAll(): List<TrackEntity>

    /**
     * Returns every track in one section of one album, whether downloaded or not.
     */
    @Query("SELECT * FROM tracks WHERE sectionId = :sectionId AND albumId = :albumId")
    fun getBySectionAndAlbumId(sectionId: Int, albumId: Int): List<TrackEntity>

    /**
     * Same filter as getBySectionAndAlbumId, but keeps only tracks whose downloaded flag is 1.
     */
    @Query("SELECT * FROM tracks WHERE sectionId = :sectionId AND albumId = :albumId and downloaded = 1")
    fun getTrackDownloaded(sectionId: Int, albumId: Int): List<TrackEntity>

    @Query("SELECT * FROM tracks WHERE albumId = :albumId")
    fun getByAlbumId(albumId: Int): List<TrackEntity>

    /**
     * Returns null when no track has this id.
     */
    @Query("SELECT * FROM tracks WHERE id = :id")
    fun getById(id: Int): TrackEntity?

    @Query("SELECT * FROM tracks WHERE sectionId = :sectionId and albumId = :albumId and id = :id")
    fun getTrackById(sectionId: Int, albumId: Int?, id: Int): TrackEntity?

    @Query("SELECT * FROM tracks where sectionId = :sectionId LIMIT 1")
    fun getBySectionId(sectionId: Int): List<TrackEntity>

    /**
     * Substring match: "intro" matches "Intro Part 1", because SQLite LIKE ignores ASCII case by
     * default. Any % or _ in title also acts as a wildcard. LIMIT 1 returns a single match, or
     * null when none matches.
     */
    @Query("SELECT * FROM tracks where title LIKE '%' || :title || '%' LIMIT 1")
    fun findByTitle(title: String): TrackEntity?

    @Query("SELECT * FROM tracks where downloaded = 1")
    fun getAllDownloaded(): List<TrackEntity>

    /**
     * Update matches rows by primary key; entities with no stored row change nothing.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateTrack(vararg track: TrackEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg trackEntity: TrackEntity)

    @Delete
    fun delete(user: TrackEntity)

    /**
     * Removes the tracks of one section within one album, leaving that section's tracks in other
     * albums untouched.
     */
    @Query("DELETE FROM tracks WHERE albumId = :albumId AND sectionId = :sectionId")
    fun deleteAllByAlbumSectionId(sectionId: Int, albumId: Int)

}
