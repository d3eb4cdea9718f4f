/*
 * Creates a new RelatedCertiCourseDataSource from the stored token, API, context and course id
 * each time paging calls create(), and posts it to sourceLiveData so observers can reach whichever
 * source is current.
 */
package com.evvirio.aungmyin.pagingwithnetwork

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.viewobjects.RelatedCertiCourse

class RelatedCertiCourseDataSourceFactory (private val token:String,
                                           private val api: ELearningApi,
                                           val context: Context,private val courseId:Int) : DataSource.Factory<Int, RelatedCertiCourse>() {
    val sourceLiveData = MutableLiveData<RelatedCertiCourseDataSource>()
    override fun create(): DataSource<Int, RelatedCertiCourse> {
        val source = RelatedCertiCourseDataSource(token,api,context, courseId)
        // postValue may be called from any thread, and observers receive the source later on the
        // main thread.
        sourceLiveData.postValue(source)
        return source
    }
}
