/*
 * Room database for the download_video table. createOpenHelper wires a RoomOpenHelper delegate
 * that creates the table at schema version 2, drops it on destructive migration, and on open
 * records the database and starts invalidation tracking. The delegate also validates the existing
 * table against the expected columns. The invalidation tracker watches download_video so that
 * observed queries run again after writes. downloadVideoDao builds one DAO lazily and shares it,
 * and clearAllTables empties the table and then reclaims file space.
 */
package com.evvirio.aungmyin.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database for DownloadVideoDatabase, written in the form Room's compiler generates. The
 * download_video table holds exactly the columns DownloadVideoDao_Impl reads and writes.
 */
public final class DownloadVideoDatabase_Impl extends DownloadVideoDatabase {
    /**
     * The field is volatile, so threads that read it without the lock see a DAO fully built inside
     * the lock.
     */
    private volatile DownloadVideoDao _downloadVideoDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 2 is the schema version. If a file has another version, Room runs migrations, or it
        // drops and recreates the tables through dropAllTables and createAllTables when
        // destructive migration is allowed.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The NOT NULL markers here must match the notNull flags checked in
                // onValidateSchema. user_code and created_date are the only nullable columns.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `download_video` (`id` TEXT NOT NULL, `user_code` TEXT, `course_id` INTEGER NOT NULL, `course_name` TEXT NOT NULL, `course_name_mm` TEXT NOT NULL, `trainer_name` TEXT NOT NULL, `trainer_name_mm` TEXT NOT NULL, `course_image` TEXT NOT NULL, `video_name` TEXT NOT NULL, `video_name_mm` TEXT NOT NULL, `video_url` TEXT NOT NULL, `is_preview` INTEGER NOT NULL, `duration` TEXT NOT NULL, `is_certificate_course` INTEGER NOT NULL, `created_date` INTEGER, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash stored in the single master row must equal the identity hash passed to
                // RoomOpenHelper below; on a mismatch, Room refuses to open the database.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '03baf2590bb74f9aeabe7b4750d73ff3')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `download_video`");
                // mCallbacks holds the callbacks added on the database builder and is null when
                // none were added.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // This records the open database and starts the tracker on it before any user
                // onOpen callback runs, so those callbacks get a ready database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Drops Room's FTS content-sync triggers before any migration runs.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // A column's default value is checked only when the entity declares one, so the
            // DEFAULT 0 that MIGRATION_1_2 gives is_preview still validates.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected schema. true marks a NOT NULL column, and the 1 on id is its position
                // in the primary key, while 0 means the column is not part of the key.
                final HashMap<String, TableInfo.Column> _columnsDownloadVideo = new HashMap<String, TableInfo.Column>(15);
                _columnsDownloadVideo.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadVideo.put("user_code", new TableInfo.Column("user_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadVideo.put("course_id", new TableInfo.Column("course_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadVideo.put("course_name", new TableInfo.Column("course_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadVideo.put("course_name_mm", new TableInfo.Column("course_name_mm", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadVideo.put("trainer_name", new TableInfo.Column("trainer_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadVideo.put("trainer_name_mm", new TableInfo.Column("trainer_name_mm", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadVideo.put("course_image", new TableInfo.Column("course_image", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadVideo.put("video_name", new TableInfo.Column("video_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadVideo.put("video_name_mm", new TableInfo.Column("video_name_mm", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadVideo.put("video_url", new TableInfo.Column("video_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadVideo.put("is_preview", new TableInfo.Column("is_preview", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadVideo.put("duration", new TableInfo.Column("duration", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadVideo.put("is_certificate_course", new TableInfo.Column("is_certificate_course", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadVideo.put("created_date", new TableInfo.Column("created_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadVideo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDownloadVideo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDownloadVideo = new TableInfo("download_video", _columnsDownloadVideo, _foreignKeysDownloadVideo, _indicesDownloadVideo);
                // Reads the table as it exists in the file. TableInfo.equals compares columns,
                // foreign keys and indices, so a missing, extra or retyped column fails
                // validation.
                final TableInfo _existingDownloadVideo = TableInfo.read(_db, "download_video");
                if (! _infoDownloadVideo.equals(_existingDownloadVideo)) {
                    // On failure, Room stops the open with this message, which shows the expected
                    // and the found schema.
                    return new RoomOpenHelper.ValidationResult(false, "download_video(com.evvirio.aungmyin.viewobjects.DownloadVideoObject).\n"
                            + " Expected:\n" + _infoDownloadVideo + "\n"
                            + " Found:\n" + _existingDownloadVideo);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "03baf2590bb74f9aeabe7b4750d73ff3", "5fd5789b764ade0902b9a29a148e37d7");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No FTS shadow tables and no views exist, so both maps are empty.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // download_video is the only tracked table. Writes to it make LiveData and paged queries
        // on it run again.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "download_video");
    }

    @Override
    public void clearAllTables() {
        // Called on the main thread, this throws unless main-thread queries were allowed on the
        // builder.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // The delete runs inside a transaction, so a failure leaves every row in place.
            _db.execSQL("DELETE FROM `download_video`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint runs after the transaction ends, so a full WAL checkpoint can move
            // every page into the main file before VACUUM shrinks it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public DownloadVideoDao downloadVideoDao() {
        // This is the fast path without the lock once the DAO exists. The second null check under
        // the lock keeps two threads from each building a DAO.
        if (_downloadVideoDao != null) {
            return _downloadVideoDao;
        } else {
            synchronized (this) {
                if (_downloadVideoDao == null) {
                    _downloadVideoDao = new DownloadVideoDao_Impl(this);
                }
                return _downloadVideoDao;
            }
        }
    }
}
