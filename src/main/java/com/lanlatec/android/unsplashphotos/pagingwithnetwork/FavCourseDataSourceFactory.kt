/*
 * Creates a fresh FavCourseDataSource for the stored token each time paging needs a source. It
 * posts that source to sourceLiveData, so observers can reach the current source's load status.
 */
package com.lanlatec.android.unsplashphotos.pagingwithnetwork

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.viewobjects.CommonFavorite

class FavCourseDataSourceFactory(
    private val context: Context,
    private val token: String,
    private val api: ELearningApi) : DataSource.Factory<Int, CommonFavorite>() {

    val sourceLiveData = MutableLiveData<FavCourseDataSource>()

    override fun create(): DataSource<Int, CommonFavorite> {
        val source = FavCourseDataSource(context, token, api)
        sourceLiveData.postValue(source)
        return source
    }
}
