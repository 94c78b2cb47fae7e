/*
 * Room DAO for the albums table. It reads every row or one row by id, and it reads the rows whose
 * downloaded flag is 1, either once as a list or as an RxJava Flowable that emits again whenever
 * the table changes.
 */
package br.com.evbevio.persistence.dao

import androidx.annotation.RestrictTo
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import br.com.evbevio.persistence.entity.AlbumEntity
import io.reactivex.Flowable

@Dao
@RestrictTo(RestrictTo.Scope.LIBRARY)
interface AlbumDao {

    @Query("SELECT * FROM albums")
    fun getAll(): List<AlbumEntity>

    /**
     * Returns null when no album has this id.
     */
    @Query("SELECT * FROM albums where id = :id")
    fun getById(id: Int): AlbumEntity?

    @Query("SELECT * FROM albums where downloaded = 1")
    fun getAll2(): Flowable<List<AlbumEntity>>

    @Query("SELECT * FROM albums where downloaded = 1")
    fun getAlbumWithTrackOffline(): List<AlbumEntity>

    /**
     * REPLACE deletes any existing row with the same id and then inserts the new one, so
     * re-inserting an album overwrites every column.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg albumEntity: AlbumEntity)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateAlbum(vararg album: AlbumEntity)

    @Delete
    fun delete(user: AlbumEntity)
}
