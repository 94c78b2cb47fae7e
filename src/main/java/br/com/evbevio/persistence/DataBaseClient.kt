/*
 * Opens the Room database file "app_database" once, on the first dataBase() call, with the single
 * migration below registered.
 */
package br.com.evbevio.persistence

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import br.com.evbevio.application.MainApplication

object DataBaseClient {

    private val dataBase: AppDatabase by lazy {
        Room.databaseBuilder(
            MainApplication.application.applicationContext,
            AppDatabase::class.java,
            "app_database"
        )
            .addMigrations(MIGRATION_11_14)
            .build()
    }

    /**
     * Moves a version 11 database straight to 14 by adding the downloaded column. DEFAULT 0 fills
     * the existing rows so that NOT NULL holds.
     */
    internal val MIGRATION_11_14 = object : Migration(11, 14) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE AlbumEntity ADD COLUMN downloaded INTEGER DEFAULT 0 NOT NULL")
        }
    }

    fun dataBase(): AppDatabase = dataBase
}
