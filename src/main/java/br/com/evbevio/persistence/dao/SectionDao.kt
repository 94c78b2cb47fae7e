/*
 * Room DAO for the sections table. It reads and deletes sections either all together or per album,
 * and inserts with replace-on-conflict.
 */
package br.com.evbevio.persistence.dao

import androidx.annotation.RestrictTo
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.evbevio.persistence.entity.SectionEntity

@Dao
@RestrictTo(RestrictTo.Scope.LIBRARY)
interface SectionDao {

    @Query("SELECT * FROM sections")
    fun getAll(): List<SectionEntity>

    @Query("SELECT * FROM sections WHERE albumId = :albumId")
    fun getByAlbumId(albumId: Int): List<SectionEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg sectionEntity: SectionEntity)

    @Delete
    fun delete(user: SectionEntity)

    /**
     * Clears an album's sections in one statement, for example before re-inserting a fresh set.
     */
    @Query("DELETE FROM sections WHERE albumId = :albumId")
    fun deleteAllByAlbumId(albumId: Int)

}
