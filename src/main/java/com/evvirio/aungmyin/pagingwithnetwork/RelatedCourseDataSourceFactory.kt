/*
 * Creates a new RelatedCourseDataSource from the stored token, API, context and course id whenever
 * paging asks, and posts it to sourceLiveData so the current source's load state can be observed.
 */
package com.evvirio.aungmyin.pagingwithnetwork

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.viewobjects.RelatedCourse

class RelatedCourseDataSourceFactory(private val token:String,
                                     private val api: ELearningApi,
                                     val context: Context, private val courseId:Int) :
    DataSource.Factory<Int, RelatedCourse>() {
    val sourceLiveData = MutableLiveData<RelatedCourseDataSource>()
    override fun create(): DataSource<Int, RelatedCourse> {
        val source = RelatedCourseDataSource(token, api,context, courseId)
        sourceLiveData.postValue(source)
        return source
    }
}
