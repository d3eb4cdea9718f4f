/*
 * Checks the download table end to end through DownloadVideoViewModel. A version-1 SQLite file is
 * written by hand, and the view model then opens it. Rows are inserted, queried per user code and
 * per course, and deleted. The LiveData queries are awaited by observing them and running the main
 * looper until a condition on their rows holds, because their updates arrive asynchronously.
 */
package com.evvirio.aungmyin.database

import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.LiveData
import com.evvirio.aungmyin.TestBackend
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DownloadVideoDatabaseTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds a row in which only id, user code, course name and video name vary; the file path
     * follows the name, and every other column is fixed filler.
     */
    private fun row(id: String, user: String, course: String, name: String = id) = DownloadVideoObject(id, user, 1L, course, "", "", "",
        "", name, "", "/data/$name.mp4", true, "01:00 min", false, Date(0))

    /** The rows the query gives once [done] holds for them. */
    private fun LiveData<List<DownloadVideoObject>>.await(done: (List<DownloadVideoObject>) -> Boolean): List<DownloadVideoObject> {
        var rows: List<DownloadVideoObject>? = null
        observeForever { rows = it }
        TestBackend.idleUntil { rows?.let(done) ?: false }
        return rows!!
    }

    @Test
    fun downloadsAreKeptPerUserInTheRoomTableUpgradedFromVersion1() {
        // Drops any cached database instance, so the next open reads the file written below.
        DownloadVideoDatabase.destroyInstance()
        // "aungmyin.db" as version 1 left it, before is_preview
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("aungmyin.db").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE download_video (id TEXT NOT NULL, user_code TEXT, course_id INTEGER NOT NULL, course_name TEXT NOT NULL, " +
                "course_name_mm TEXT NOT NULL, trainer_name TEXT NOT NULL, trainer_name_mm TEXT NOT NULL, course_image TEXT NOT NULL, " +
                "video_name TEXT NOT NULL, video_name_mm TEXT NOT NULL, video_url TEXT NOT NULL, duration TEXT NOT NULL, " +
                "is_certificate_course INTEGER NOT NULL, created_date INTEGER, PRIMARY KEY(id))")
            it.execSQL("INSERT INTO download_video VALUES (?, ?, 1, ?, '', '', '', '', ?, '', ?, '01:00 min', 0, 0)",
                arrayOf("video_1", "AM1", "Course A", "Old", "/data/Old.mp4"))
            // Setting the user version to 1 marks the file as the old schema for the next open.
            it.version = 1
        }
        val downloads = DownloadVideoViewModel(app)
        downloads.insert(row("audio_2", "AM1", "Course A"))
        downloads.insert(row("video_3", "AM1", "Course B"))
        downloads.insert(row("video_4", "AM2", "Course A"))
        // Reuses the id audio_2 with a new name. The later wait expects three rows, one of them
        // named Again, so this insert replaces the earlier row rather than adding one.
        downloads.insert(row("audio_2", "AM1", "Course A", "Again"))

        val mine = downloads.getAllVideos("AM1").await { it.size == 3 && it.any { r -> r.videoName == "Again" } }
        assertEquals(setOf("video_1", "audio_2", "video_3"), mine.map { it.id }.toSet())
        assertFalse(mine.first { it.id == "video_1" }.isPreview)
        assertEquals(listOf("video_4"), downloads.getAllVideos("AM2").await { it.isNotEmpty() }.map { it.id })
        assertEquals(setOf("Course A", "Course B"), downloads.getAllCourse("AM1").await { it.size == 2 }.map { it.courseName }.toSet())

        downloads.deleteVideo(row("video_3", "AM1", "Course B"))
        // Removes every row of Course A, whatever its user. The last check finds no Course A row
        // even though video_4 belongs to AM2.
        downloads.deleteVideosByCourseName(row("", "AM1", "Course A"))
        downloads.getAllVideos("AM1").await { it.isEmpty() }
        assertEquals(emptyList<String>(), downloads.getAllVideosByCourseName("Course A").await { it.isEmpty() }.map { it.id })
    }
}
