/*
 * Sits between the view model and the DAO. Reads pass straight through to the DAO's LiveData
 * queries. Each write creates a new AsyncTask, so the blocking Room call runs off the main thread.
 * The DAO is taken once, at construction, from the shared database singleton.
 */
package com.evvirio.aungmyin.database

import android.app.Application
import android.os.AsyncTask

import androidx.lifecycle.LiveData

import com.evvirio.aungmyin.viewobjects.DownloadVideoObject

class DownloadVideoRepository(val application: Application){
    private var mDownloadVideoDao: DownloadVideoDao


    /**
     * Holds whichever LiveData the latest read call returned.
     */
    private lateinit var mAllDownloadVideos: LiveData<List<DownloadVideoObject>>
    private var currentCode: String? = null

    init {
        val db: DownloadVideoDatabase? = DownloadVideoDatabase.getInstance(application)
        // getInstance is declared nullable, so the !! turns a null into a NullPointerException
        // during construction.
        mDownloadVideoDao = db!!.downloadVideoDao()
    }

    fun getAllDownloadedVideo(userCode: String): LiveData<List<DownloadVideoObject>> {
        mAllDownloadVideos = mDownloadVideoDao.getAllDownloadedVideo(userCode)
        return mAllDownloadVideos
    }

    fun getAllVideosByCourseName(courseName: String): LiveData<List<DownloadVideoObject>> {
        mAllDownloadVideos = mDownloadVideoDao.getAllDownloadedVideoByCourseName(courseName)
        return mAllDownloadVideos
    }

    fun getAllDownloadedCourse(userCode: String): LiveData<List<DownloadVideoObject>> {
        mAllDownloadVideos = mDownloadVideoDao.getAllDownloadedCourse(userCode)
        return mAllDownloadVideos
    }

    /**
     * Only the newest insert task is kept. A second insert overwrites this reference, so an
     * earlier task can no longer be cancelled from here.
     */
    private lateinit var insertAsyncTask: InsertAsyncTask
    fun insert(downloadVideo: DownloadVideoObject) {
        insertAsyncTask = InsertAsyncTask(mDownloadVideoDao)
        insertAsyncTask.execute(downloadVideo)
    }

    fun cancelInsertAsyncTask(){
        // The isInitialized check avoids an exception when no insert has run yet. Only a RUNNING
        // task is cancelled, and a PENDING one is left alone.
        if (::insertAsyncTask.isInitialized && insertAsyncTask.status == AsyncTask.Status.RUNNING)
            insertAsyncTask.cancel(true)
    }

    fun deleteDownloadVideos(){
        val deleteAsyncTask = DeleteAsyncTask(mDownloadVideoDao)
        deleteAsyncTask.execute()
    }

    fun deleteByCourseName(downloadVideo: DownloadVideoObject){
        val deleteByCourseAsyncTask = DeleteByCourseAsyncTask(mDownloadVideoDao)
        deleteByCourseAsyncTask.execute(downloadVideo)
    }

    fun deleteVideo(video: DownloadVideoObject){
        val deleteVideoAsyncTask = DeleteVideoAsyncTask(mDownloadVideoDao)
        deleteVideoAsyncTask.execute(video)
    }

    /**
     * The nested task classes hold only the DAO, not the repository. Each uses params[0], and a
     * null argument throws through the !!.
     */
    private class InsertAsyncTask(private val mAsyncTaskDao: DownloadVideoDao
    ): AsyncTask<DownloadVideoObject, Void?, Void?>() {
        override fun doInBackground(vararg params: DownloadVideoObject?): Void? {
            mAsyncTaskDao.insert(params[0]!!)
            return null
        }
    }

    /**
     * This task ignores its params and is executed with none.
     */
    private class DeleteAsyncTask(private val mAsyncTaskDao: DownloadVideoDao
    ): AsyncTask<DownloadVideoObject, Void?, Void?>() {
        override fun doInBackground(vararg params: DownloadVideoObject?): Void? {
            mAsyncTaskDao.deleteAll()
            return null
        }
    }

    private class DeleteByCourseAsyncTask(private val mAsyncTaskDao: DownloadVideoDao
    ): AsyncTask<DownloadVideoObject, Void?, Void?>() {
        override fun doInBackground(vararg params: DownloadVideoObject?): Void? {
            // Deletes every row with this course name, whatever its user_id.
            mAsyncTaskDao.deleteByCourseName(params[0]!!.courseName)
            return null
        }
    }

    private class DeleteVideoAsyncTask(private val mAsyncTaskDao: DownloadVideoDao
    ): AsyncTask<DownloadVideoObject, Void?, Void?>() {
        override fun doInBackground(vararg params: DownloadVideoObject?): Void? {
            // The object's id is used as the video_id key.
            mAsyncTaskDao.deleteVideo(params[0]!!.id)
            return null
        }
    }

}
