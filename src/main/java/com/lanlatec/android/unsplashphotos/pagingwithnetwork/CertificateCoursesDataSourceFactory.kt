/*
 * Supplies the Paging library with a new CertificateCoursesDataSource for the fixed category id on
 * every create() call, and posts each source to sourceLiveData so observers follow the newest one.
 */
package com.lanlatec.android.unsplashphotos.pagingwithnetwork

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.viewobjects.CourseByCategory

class CertificateCoursesDataSourceFactory(private val context: Context, private val id: String, private val api: ELearningApi): DataSource.Factory<Int, CourseByCategory>() {

    val sourceLiveData = MutableLiveData<CertificateCoursesDataSource>()

    override fun create(): DataSource<Int, CourseByCategory> {

        val source = CertificateCoursesDataSource(context,id, api)

        sourceLiveData.postValue(source)

        return source
    }
}
