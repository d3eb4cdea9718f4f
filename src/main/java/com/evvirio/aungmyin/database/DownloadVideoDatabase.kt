/*
 * Room database for the download_video table, now at schema version 2. A single instance per
 * process is stored in the companion object and opened under the name aungmyin.db. Its migration
 * adds is_preview with default 0, so rows saved under version 1 survive the upgrade.
 * destroyInstance only drops the reference, and the next getInstance builds a fresh database.
 */
package com.evvirio.aungmyin.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.evvirio.aungmyin.Converters
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject

@Database(entities = [DownloadVideoObject::class], version = 2)
@TypeConverters(Converters::class)
abstract class DownloadVideoDatabase : RoomDatabase() {
    abstract fun downloadVideoDao(): DownloadVideoDao

    companion object {
        // Adds the preview flag column to existing download_video tables
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE download_video  ADD COLUMN is_preview INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Volatile makes one thread's write visible to threads that read without taking the lock.
         */
        @Volatile
        private var instance: DownloadVideoDatabase? = null

        /**
         * Builds the database on the first call and returns the cached one afterwards. The
         * applicationContext is used so that no Activity is retained.
         */
        fun getInstance(context: Context): DownloadVideoDatabase? {
            if (instance == null) {
                synchronized(DownloadVideoDatabase::class) {
                    instance = Room.databaseBuilder(
                        context.applicationContext, DownloadVideoDatabase::class.java, "aungmyin.db"
                    ).addMigrations(MIGRATION_1_2).build()
                }
            }
            return instance
        }

        fun destroyInstance() {
            instance = null
        }
    }
}
