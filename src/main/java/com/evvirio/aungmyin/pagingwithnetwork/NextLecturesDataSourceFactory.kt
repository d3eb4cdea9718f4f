/*
 * Supplies Int-keyed Lecture sources to the paging library: each create call builds a new
 * NextLecuresDataSource from context, token and api, posts it to sourceLiveData for observers, and
 * returns that same instance to the caller.
 */
package com.evvirio.aungmyin.pagingwithnetwork

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.viewobjects.Lecture

class NextLecturesDataSourceFactory(
    private val context:Context,
    private val token: String,
    private val api: ELearningApi
) : DataSource.Factory<Int, Lecture>() {
    val sourceLiveData = MutableLiveData<NextLecuresDataSource>()

    override fun create(): DataSource<Int, Lecture> {
        val source =
            NextLecuresDataSource(
                context,
                token,
                api
            )
        sourceLiveData.postValue(source)

        return source
    }
}
