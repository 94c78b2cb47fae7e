/*
 * Room DAO for the albumteachers table. Its rows link teacher names to an album, or to one track
 * within an album, so queries and deletes filter by albumId alone or by albumId with trackId.
 */
package br.com.evbevio.persistence.dao

import androidx.annotation.RestrictTo
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.evbevio.persistence.entity.TeacherEntity

@Dao
@RestrictTo(RestrictTo.Scope.LIBRARY)
interface TeacherDao {

    @Query("SELECT * FROM albumteachers")
    fun getAll(): List<TeacherEntity>

    @Query("SELECT * FROM albumteachers WHERE albumId = :albumId")
    fun getByAlbumId(albumId: Int): List<TeacherEntity>

    /**
     * Both ids must match, so teachers saved with the default trackId 0 are not returned for a
     * real track.
     */
    @Query("SELECT * FROM albumteachers where albumId = :albumId AND trackId = :trackId")
    fun getByTrackId(albumId: Int, trackId: Int): List<TeacherEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg teachersEntity: TeacherEntity)

    @Delete
    fun delete(user: TeacherEntity)

    /**
     * Empties the table for every album.
     */
    @Query("DELETE FROM albumteachers")
    fun deleteAll()

    @Query("DELETE FROM albumteachers WHERE albumId = :albumId")
    fun deleteAllByAlbumId(albumId: Int)

    /**
     * Parameters bind by name, so the argument order (trackId, albumId) does not have to match the
     * query.
     */
    @Query("DELETE FROM albumteachers WHERE trackId = :trackId AND albumId = :albumId")
    fun deleteAllByAlbumSectionId(trackId: Int, albumId: Int)
}
