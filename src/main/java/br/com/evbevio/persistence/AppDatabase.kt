/*
 * Room database for the app's local data, whose implementation Room generates. Each of the six
 * abstract methods returns the generated DAO for albums, teachers, sections, tracks, heard tracks
 * or favorite likes.
 */
package br.com.evbevio.persistence

import androidx.room.RoomDatabase
import br.com.evbevio.persistence.dao.AlbumDao
import br.com.evbevio.persistence.dao.FavoritesLikeDao
import br.com.evbevio.persistence.dao.SectionDao
import br.com.evbevio.persistence.dao.TeacherDao
import br.com.evbevio.persistence.dao.TrackDao
import br.com.evbevio.persistence.dao.TrackHeardDao

abstract class AppDatabase : RoomDatabase() {
    abstract fun albumDao(): AlbumDao
    abstract fun teacherDao(): TeacherDao
    abstract fun sectionDao(): SectionDao
    abstract fun trackDao(): TrackDao
    abstract fun trackHeardDao(): TrackHeardDao
    abstract fun favoritesLikeDao(): FavoritesLikeDao
}
