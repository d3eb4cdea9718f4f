/*
 * Builds a new BankInfoDataSource each time the paging library asks for one and publishes it
 * through sourceLiveData, so observers can follow the load state of the current source.
 */
package com.evvirio.aungmyin.pagingwithnetwork

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.viewobjects.BankInfo

class BankInfoDataSourceFactory(private val context: Context,private val api:ELearningApi) : DataSource.Factory<Int, BankInfo>() {
    val sourceLiveData = MutableLiveData<BankInfoDataSource>()

    override fun create(): DataSource<Int, BankInfo> {
        val dataSource = BankInfoDataSource(context ,api)
        sourceLiveData.postValue(dataSource)

        return dataSource
    }
}
