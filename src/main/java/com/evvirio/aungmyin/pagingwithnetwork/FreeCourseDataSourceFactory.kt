/*
 * Builds a new FreeCourseDataSource from token, api and context whenever the paging library asks,
 * and posts it to sourceLiveData so observers can watch the current source's load state and reach
 * the replacement after an invalidation.
 */
package com.evvirio.aungmyin.pagingwithnetwork

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.viewobjects.FreeCourse

class FreeCourseDataSourceFactory(
    private val token: String,
    private val api: ELearningApi,
    val context: Context
) : DataSource.Factory<Int, FreeCourse>() {
    val sourceLiveData = MutableLiveData<FreeCourseDataSource>()

    override fun create(): DataSource<Int, FreeCourse> {
        val freeCourseDataSource = FreeCourseDataSource(token,api,context)
        sourceLiveData.postValue(freeCourseDataSource)
        return freeCourseDataSource
    }
}
