/*
 * Lifecycle-surviving holder for downloaded-video data, built on its own repository from the
 * Application. Each getter records its argument, replaces the public mAllVideos with the
 * repository's new LiveData and returns it. Observers of an earlier result keep the old query.
 * Writes return immediately, since the repository runs them in background tasks.
 */
package com.evvirio.aungmyin.database

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.evvirio.aungmyin.viewobjects.DownloadVideoObject

class DownloadVideoViewModel(application: Application) : AndroidViewModel(application) {

    private val mRepository: DownloadVideoRepository = DownloadVideoRepository(application)
    /**
     * Reading this before any getter has run throws, because it is lateinit.
     */
    lateinit var mAllVideos: LiveData<List<DownloadVideoObject>>
    private var currentCode: String? = null
    private var currenCourseName: String? = null


    fun getAllVideos(userCode: String) : LiveData<List<DownloadVideoObject>> {
        currentCode = userCode
        // The !! cannot fail, because the non-null parameter was just assigned.
        mAllVideos = mRepository.getAllDownloadedVideo(currentCode!!)
        return mAllVideos
    }

    fun getAllVideosByCourseName(courseName: String) : LiveData<List<DownloadVideoObject>> {
        currenCourseName = courseName
        mAllVideos = mRepository.getAllVideosByCourseName(currenCourseName!!)
        return mAllVideos
    }

    fun getAllCourse(userCode: String): LiveData<List<DownloadVideoObject>>{
        currentCode = userCode
        // Returns one row per course rather than per video.
        mAllVideos = mRepository.getAllDownloadedCourse(currentCode!!)

        return mAllVideos
    }

    fun insert(downloadVideo: DownloadVideoObject){
        mRepository.insert(downloadVideo)
    }

    fun cancelInsertAsyncTask(){
        mRepository.cancelInsertAsyncTask()
    }

    fun deleteAllDownloadVideos(){
        mRepository.deleteDownloadVideos()
    }

    fun deleteVideosByCourseName(downloadVideo: DownloadVideoObject){
        mRepository.deleteByCourseName(downloadVideo)
    }

    fun deleteVideo(video: DownloadVideoObject){
        mRepository.deleteVideo(video)
    }

}
