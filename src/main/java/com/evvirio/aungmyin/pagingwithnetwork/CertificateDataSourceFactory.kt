/*
 * Creates a fresh CertificateDataSource from context, token and api whenever the paging library
 * asks for one, and posts it to sourceLiveData so observers can reach the current source's
 * mDataLoadedLiveData.
 */
package com.evvirio.aungmyin.pagingwithnetwork

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.viewobjects.Certificate

class CertificateDataSourceFactory(
    private val context: Context,
    private val token: String,
    private val api: ELearningApi) : DataSource.Factory<Int, Certificate>() {
    val sourceLiveData = MutableLiveData<CertificateDataSource>()

    override fun create(): DataSource<Int, Certificate> {
        val source = CertificateDataSource(context,token,api)
        sourceLiveData.postValue(source)
        return source
    }

}
