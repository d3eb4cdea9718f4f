/*
 * Builds the Int-keyed Category source for the paging library: each create call makes a new
 * CertifiateCategoryDataSource from api and context, posts it to sourceLiveData and returns it, so
 * observers can follow whichever source is current.
 */
package com.evvirio.aungmyin.pagingwithnetwork

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.viewobjects.Category

class CertificateCategoryDataSourceFactory(
    private val context: Context,
    private val api: ELearningApi) : DataSource.Factory<Int, Category>() {
    val sourceLiveData = MutableLiveData<CertifiateCategoryDataSource>()

    override fun create(): DataSource<Int, Category> {
        val source = CertifiateCategoryDataSource(api,context)
        sourceLiveData.postValue(source)
        return source
    }

}
