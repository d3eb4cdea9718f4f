/*
 * Builds a new popular-course data source each time the paging library asks for one, such as after
 * an invalidation. It publishes each instance through sourceLiveData, so observers can follow the
 * current source's load state.
 */
package com.evvirio.aungmyin.pagingwithnetwork

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.viewobjects.PopularCourse

class PopularCourseDataSourceFactory(val token: String,  private val api: ELearningApi, val context: Context) :
        DataSource.Factory<Int, PopularCourse>() {
    val sourceLiveData = MutableLiveData<PopularCourseDataSource>()
    override fun create(): DataSource<Int, PopularCourse> {
        val source =
                PopularCourseDataSource(token, api, context)

        sourceLiveData.postValue(source)
        return source
    }


}
