/*
 * Stores records of downloaded videos in the download_video table and reads them back through the
 * Room database passed to the constructor. Each write goes through either the insertion adapter or
 * one of three reusable DELETE statements. Each write runs in its own transaction, which commits
 * only if the statement returns without throwing. Each read binds one filter value into a pooled
 * query and hands it to the database's invalidation tracker. The tracker returns LiveData that
 * re-runs the query after changes to download_video and maps every cursor row to a
 * DownloadVideoObject. The INSERT column list, the bind positions and the row mapping all follow
 * the same fifteen-column order, so they must change together.
 */
package com.evvirio.aungmyin.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evvirio.aungmyin.Converters;
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class DownloadVideoDao_Impl implements DownloadVideoDao {
    /**
     * Used by the insert binding and by all three readers to convert created_date between the
     * object's value and the nullable Long stored in the column.
     */
    private final Converters __converters = new Converters();
    private final RoomDatabase __db;
    /**
     * Binds one DownloadVideoObject into the INSERT OR REPLACE statement. Only insert uses it.
     */
    private final EntityInsertionAdapter<DownloadVideoObject> __insertionAdapterOfDownloadVideoObject;
    /**
     * Each holder compiles its DELETE once. acquire lends the statement out and release takes it
     * back, so every acquire below is paired with a release in a finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByCourseName;
    private final SharedSQLiteStatement __preparedStmtOfDeleteVideo;

    /**
     * Only builds the statement holders. Room builds the SQL from createQuery when a holder is
     * first used, not here.
     */
    public DownloadVideoDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfDownloadVideoObject = new EntityInsertionAdapter<DownloadVideoObject>(database) {

            public String createQuery() {
                // The column list fixes bind positions 1 to 15 used in bind below. OR REPLACE
                // means that a row colliding with an existing one on a key or unique constraint
                // overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `download_video` (`id`,`user_code`,`course_id`,`course_name`,`course_name_mm`,`trainer_name`,`trainer_name_mm`,`course_image`,`video_name`,`video_name_mm`,`video_url`,`is_preview`,`duration`,`is_certificate_course`,`created_date`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Every text field is checked first, so an absent value is stored as SQL NULL instead
            // of being passed to bindString.
            public void bind(SupportSQLiteStatement stmt, DownloadVideoObject value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getUserCode() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUserCode());
                }
                // course_id is bound with no null check, so every row stores the getter's value as
                // a number.
                stmt.bindLong(3, value.getCourseId());
                if (value.getCourseName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCourseName());
                }
                if (value.getCourseNameMm() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCourseNameMm());
                }
                if (value.getTrainerName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTrainerName());
                }
                if (value.getTrainerNameMm() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getTrainerNameMm());
                }
                if (value.getCourseImage() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getCourseImage());
                }
                if (value.getVideoName() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getVideoName());
                }
                if (value.getVideoNameMm() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getVideoNameMm());
                }
                if (value.getVideoUrl() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getVideoUrl());
                }
                // Booleans are stored as integers: true is written as 1 and false as 0. The
                // readers turn them back with getInt != 0, so any non-zero value reads as true.
                stmt.bindLong(12, value.isPreview() ? 1 : 0);
                if (value.getDuration() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getDuration());
                }
                stmt.bindLong(14, value.isCertificateCourse() ? 1 : 0);
                // A null from the converter is stored as NULL in column 15. The readers test
                // isNull before getLong, so that NULL comes back as a null Long passed to
                // fromTimestamp.
                Long _tmp = DownloadVideoDao_Impl.this.__converters.dateToTimestamp(value.getCreatedDate());
                if (_tmp == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, _tmp.longValue());
                }
            }
        };
        // Has no WHERE clause, so it removes every row for every user code.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {

            public String createQuery() {
                return "DELETE FROM download_video";
            }
        };
        // Filters on course_name only, so matching rows of every user code are removed, not just
        // the current user's.
        this.__preparedStmtOfDeleteByCourseName = new SharedSQLiteStatement(database) {

            public String createQuery() {
                return "DELETE FROM download_video where course_name = ?";
            }
        };
        // Removes the row or rows whose id equals the bound value.
        this.__preparedStmtOfDeleteVideo = new SharedSQLiteStatement(database) {

            public String createQuery() {
                return "DELETE FROM download_video where id = ?";
            }
        };
    }

    @Override // com.evvirio.aungmyin.database.DownloadVideoDao
    public void insert(DownloadVideoObject downloadVideoObject) {
        // Room rejects this blocking call when the thread is inside a suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // If insert throws, setTransactionSuccessful is skipped, endTransaction rolls the
            // write back, and the exception reaches the caller.
            this.__insertionAdapterOfDownloadVideoObject.insert(downloadVideoObject);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.evvirio.aungmyin.database.DownloadVideoDao
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction opens and released after it ends, so it
        // goes back to its holder even when the delete throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            // The count of deleted rows that executeUpdateDelete returns is discarded, so callers
            // cannot tell whether anything was removed.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override // com.evvirio.aungmyin.database.DownloadVideoDao
    public void deleteByCourseName(String courseName) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByCourseName.acquire();
        // A null courseName binds NULL. Because course_name = NULL is never true in SQL, the call
        // then deletes nothing.
        if (courseName == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, courseName);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Release runs after endTransaction, so the statement is not handed to another caller
            // while this transaction is still open.
            this.__preparedStmtOfDeleteByCourseName.release(_stmt);
        }
    }

    @Override // com.evvirio.aungmyin.database.DownloadVideoDao
    public void deleteVideo(String id) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteVideo.acquire();
        // A null id binds NULL, which matches no row, so nothing is deleted.
        if (id == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, id);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteVideo.release(_stmt);
        }
    }

    /**
     * Returns one user's downloads as LiveData. Room runs the query while the LiveData is observed
     * and runs it again after writes to download_video, including those made by the methods above.
     */
    @Override // com.evvirio.aungmyin.database.DownloadVideoDao
    public LiveData<List<DownloadVideoObject>> getAllDownloadedVideo(String userCode) {
        // Acquires a pooled query with one argument slot. It is bound once here and reused by
        // every run of call, so the filter stays fixed for the life of the returned LiveData.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM download_video WHERE user_code = ?", 1);
        if (userCode == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userCode);
        }
        // The table array tells the tracker which changes trigger a re-query. The false argument
        // runs the callable outside a transaction.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"download_video"}, false, new Callable<List<DownloadVideoObject>>() {

            @Override // java.util.concurrent.Callable
            public List<DownloadVideoObject> call() throws Exception {
                // false keeps the live cursor instead of copying it into memory, and null passes
                // no cancellation signal. The cursor is closed in finally even when mapping
                // throws.
                Cursor _cursor = DBUtil.query(DownloadVideoDao_Impl.this.__db, _statement, false, null);
                try {
                    // Column positions are looked up by name once per run. A missing column throws
                    // here instead of yielding misread fields later.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfUserCode = CursorUtil.getColumnIndexOrThrow(_cursor, "user_code");
                    int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "course_id");
                    int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "course_name");
                    int _cursorIndexOfCourseNameMm = CursorUtil.getColumnIndexOrThrow(_cursor, "course_name_mm");
                    int _cursorIndexOfTrainerName = CursorUtil.getColumnIndexOrThrow(_cursor, "trainer_name");
                    int _cursorIndexOfTrainerNameMm = CursorUtil.getColumnIndexOrThrow(_cursor, "trainer_name_mm");
                    int _cursorIndexOfCourseImage = CursorUtil.getColumnIndexOrThrow(_cursor, "course_image");
                    int _cursorIndexOfVideoName = CursorUtil.getColumnIndexOrThrow(_cursor, "video_name");
                    int _cursorIndexOfVideoNameMm = CursorUtil.getColumnIndexOrThrow(_cursor, "video_name_mm");
                    int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
                    int _cursorIndexOfIsPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "is_preview");
                    int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    int _cursorIndexOfIsCertificateCourse = CursorUtil.getColumnIndexOrThrow(_cursor, "is_certificate_course");
                    int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
                    // getCount only sizes the list. When no rows match, the result is an empty
                    // list, not null.
                    List<DownloadVideoObject> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // Arguments follow the table's column order. For example, a row with
                        // is_preview 1 and created_date NULL gives isPreview true and a null
                        // passed to fromTimestamp, because isNull is checked before getLong.
                        DownloadVideoObject _item = new DownloadVideoObject(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfUserCode), _cursor.getLong(_cursorIndexOfCourseId), _cursor.getString(_cursorIndexOfCourseName), _cursor.getString(_cursorIndexOfCourseNameMm), _cursor.getString(_cursorIndexOfTrainerName), _cursor.getString(_cursorIndexOfTrainerNameMm), _cursor.getString(_cursorIndexOfCourseImage), _cursor.getString(_cursorIndexOfVideoName), _cursor.getString(_cursorIndexOfVideoNameMm), _cursor.getString(_cursorIndexOfVideoUrl), _cursor.getInt(_cursorIndexOfIsPreview) != 0, _cursor.getString(_cursorIndexOfDuration), _cursor.getInt(_cursorIndexOfIsCertificateCourse) != 0, DownloadVideoDao_Impl.this.__converters.fromTimestamp(_cursor.isNull(_cursorIndexOfCreatedDate) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCreatedDate))));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query goes back to its pool only when this callable's finalizer runs,
                // after the callable becomes unreachable.
                _statement.release();
            }
        });
    }

    /**
     * Uses the same mapping as getAllDownloadedVideo but filters by course name alone, so rows
     * from every user code are included.
     */
    @Override // com.evvirio.aungmyin.database.DownloadVideoDao
    public LiveData<List<DownloadVideoObject>> getAllDownloadedVideoByCourseName(String courseName) {
        // The bound name is fixed for this LiveData. Observing another course needs another call.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM download_video WHERE course_name = ?", 1);
        if (courseName == null) {
            // A null courseName binds NULL, and the LiveData then always emits an empty list.
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, courseName);
        }
        // Listens on the same table as the other readers, so any insert or delete in
        // download_video re-runs this query too.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"download_video"}, false, new Callable<List<DownloadVideoObject>>() {

            @Override // java.util.concurrent.Callable
            public List<DownloadVideoObject> call() throws Exception {
                // Uses the same cursor handling as the first reader: the cursor is not copied and
                // is closed in finally.
                Cursor _cursor = DBUtil.query(DownloadVideoDao_Impl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfUserCode = CursorUtil.getColumnIndexOrThrow(_cursor, "user_code");
                    int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "course_id");
                    int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "course_name");
                    int _cursorIndexOfCourseNameMm = CursorUtil.getColumnIndexOrThrow(_cursor, "course_name_mm");
                    int _cursorIndexOfTrainerName = CursorUtil.getColumnIndexOrThrow(_cursor, "trainer_name");
                    int _cursorIndexOfTrainerNameMm = CursorUtil.getColumnIndexOrThrow(_cursor, "trainer_name_mm");
                    int _cursorIndexOfCourseImage = CursorUtil.getColumnIndexOrThrow(_cursor, "course_image");
                    int _cursorIndexOfVideoName = CursorUtil.getColumnIndexOrThrow(_cursor, "video_name");
                    int _cursorIndexOfVideoNameMm = CursorUtil.getColumnIndexOrThrow(_cursor, "video_name_mm");
                    int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
                    int _cursorIndexOfIsPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "is_preview");
                    int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    int _cursorIndexOfIsCertificateCourse = CursorUtil.getColumnIndexOrThrow(_cursor, "is_certificate_course");
                    int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
                    // A course with no stored videos yields an empty list.
                    List<DownloadVideoObject> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        DownloadVideoObject _item = new DownloadVideoObject(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfUserCode), _cursor.getLong(_cursorIndexOfCourseId), _cursor.getString(_cursorIndexOfCourseName), _cursor.getString(_cursorIndexOfCourseNameMm), _cursor.getString(_cursorIndexOfTrainerName), _cursor.getString(_cursorIndexOfTrainerNameMm), _cursor.getString(_cursorIndexOfCourseImage), _cursor.getString(_cursorIndexOfVideoName), _cursor.getString(_cursorIndexOfVideoNameMm), _cursor.getString(_cursorIndexOfVideoUrl), _cursor.getInt(_cursorIndexOfIsPreview) != 0, _cursor.getString(_cursorIndexOfDuration), _cursor.getInt(_cursorIndexOfIsCertificateCourse) != 0, DownloadVideoDao_Impl.this.__converters.fromTimestamp(_cursor.isNull(_cursorIndexOfCreatedDate) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCreatedDate))));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Frees this reader's pooled query under the same finalizer rule as the first
                // reader.
                _statement.release();
            }
        });
    }

    /**
     * Returns one row per course the user has downloads for, as LiveData that refreshes after
     * changes to download_video.
     */
    @Override // com.evvirio.aungmyin.database.DownloadVideoDao
    public LiveData<List<DownloadVideoObject>> getAllDownloadedCourse(String userCode) {
        // GROUP BY course_name collapses a user's videos to one row per distinct course name. With
        // SELECT *, SQLite takes the other columns from one row of each group, so id, video fields
        // and created_date describe just one of that course's videos.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM download_video WHERE user_code = ? GROUP BY course_name", 1);
        // A null userCode binds NULL, which matches no row, so the list is empty.
        if (userCode == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userCode);
        }
        // Uses the same tracker setup as the other readers. Deleting a course's last video drops
        // that course from the next emission.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"download_video"}, false, new Callable<List<DownloadVideoObject>>() {

            @Override // java.util.concurrent.Callable
            public List<DownloadVideoObject> call() throws Exception {
                // The cursor returns grouped rows but has the same fifteen columns, so the mapping
                // below is unchanged.
                Cursor _cursor = DBUtil.query(DownloadVideoDao_Impl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfUserCode = CursorUtil.getColumnIndexOrThrow(_cursor, "user_code");
                    int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "course_id");
                    int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "course_name");
                    int _cursorIndexOfCourseNameMm = CursorUtil.getColumnIndexOrThrow(_cursor, "course_name_mm");
                    int _cursorIndexOfTrainerName = CursorUtil.getColumnIndexOrThrow(_cursor, "trainer_name");
                    int _cursorIndexOfTrainerNameMm = CursorUtil.getColumnIndexOrThrow(_cursor, "trainer_name_mm");
                    int _cursorIndexOfCourseImage = CursorUtil.getColumnIndexOrThrow(_cursor, "course_image");
                    int _cursorIndexOfVideoName = CursorUtil.getColumnIndexOrThrow(_cursor, "video_name");
                    int _cursorIndexOfVideoNameMm = CursorUtil.getColumnIndexOrThrow(_cursor, "video_name_mm");
                    int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
                    int _cursorIndexOfIsPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "is_preview");
                    int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    int _cursorIndexOfIsCertificateCourse = CursorUtil.getColumnIndexOrThrow(_cursor, "is_certificate_course");
                    int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
                    // The list size equals the number of distinct course names, not the number of
                    // videos.
                    List<DownloadVideoObject> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // The per-course fields, such as course_id, course_image and trainer
                        // names, are taken from whichever row SQLite chose for the group.
                        DownloadVideoObject _item = new DownloadVideoObject(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfUserCode), _cursor.getLong(_cursorIndexOfCourseId), _cursor.getString(_cursorIndexOfCourseName), _cursor.getString(_cursorIndexOfCourseNameMm), _cursor.getString(_cursorIndexOfTrainerName), _cursor.getString(_cursorIndexOfTrainerNameMm), _cursor.getString(_cursorIndexOfCourseImage), _cursor.getString(_cursorIndexOfVideoName), _cursor.getString(_cursorIndexOfVideoNameMm), _cursor.getString(_cursorIndexOfVideoUrl), _cursor.getInt(_cursorIndexOfIsPreview) != 0, _cursor.getString(_cursorIndexOfDuration), _cursor.getInt(_cursorIndexOfIsCertificateCourse) != 0, DownloadVideoDao_Impl.this.__converters.fromTimestamp(_cursor.isNull(_cursorIndexOfCreatedDate) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCreatedDate))));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Frees this reader's pooled query under the same finalizer rule as the other two
                // readers.
                _statement.release();
            }
        });
    }
}
