/*
 * Room data-access interface for the download_video table. The three reads return LiveData that
 * Room re-emits when the table changes. Writes are blocking calls that Room rejects on the main
 * thread by default, so the repository runs them in background tasks.
 */
package com.evvirio.aungmyin.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.evvirio.aungmyin.viewobjects.DownloadVideoObject

@Dao
interface DownloadVideoDao {

    /**
     * GROUP BY video_id gives one row per video for the user, and SQLite picks which duplicate
     * supplies the other columns.
     */
    @Query("SELECT * FROM download_video WHERE user_id = :userCode GROUP BY video_id")
    fun getAllDownloadedVideo(userCode : String): LiveData<List<DownloadVideoObject>>

    /**
     * One row per course gives the user's course list.
     */
    @Query("select * from download_video  WHERE user_id = :userCode group by course_id")
    fun getAllDownloadedCourse(userCode: String): LiveData<List<DownloadVideoObject>>

    /**
     * This query does not filter on user_id.
     */
    @Query("select * from download_video  where course_name = :courseName")
    fun getAllDownloadedVideoByCourseName(courseName: String): LiveData<List<DownloadVideoObject>>

    /**
     * REPLACE overwrites a row whose key matches.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(word: DownloadVideoObject)

    @Query("DELETE FROM download_video")
    fun deleteAll()

    @Query("delete from download_video  where course_name = :courseName")
    fun deleteByCourseName(courseName: String)

    @Query("delete from download_video  where video_id = :videoId")
    fun deleteVideo(videoId: String)
}
