/*
 * Builds a fresh BuyCoursesDataSource each time the Paging library asks for one, such as after
 * invalidation, and posts it to sourceLiveData so observers can follow the current source's load
 * state.
 */
package com.lanlatec.android.unsplashphotos.pagingwithnetwork

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.viewobjects.CertificateCourseDetail

class BuyCoursesDataSourceFactory(private val context: Context, private val api: ELearningApi): DataSource.Factory<Int, CertificateCourseDetail>() {


    val sourceLiveData = MutableLiveData<BuyCoursesDataSource>()

    override fun create(): DataSource<Int, CertificateCourseDetail> {

        val source = BuyCoursesDataSource(context, api)

        sourceLiveData.postValue(source)

        return source
    }

}
