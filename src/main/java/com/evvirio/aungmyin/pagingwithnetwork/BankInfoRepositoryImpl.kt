/*
 * Singleton repository that wires BankInfoDataSourceFactory into a LiveData of paged bank info and
 * exposes the load state of whichever data source is current.
 */
package com.evvirio.aungmyin.pagingwithnetwork

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.repositories.BankInfoRepository
import com.evvirio.aungmyin.viewobjects.BankInfo
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.utils.PAGE_SIZE

import java.util.concurrent.Executors

object BankInfoRepositoryImpl  : BankInfoRepository{
    /**
     * One pool of five threads, shared by every list built here and used for the paging fetches.
     */
    private val myExecutor = Executors.newFixedThreadPool(5)

    /**
     * Set only by getBanksInfo, so calling getDataLoadState first throws
     * UninitializedPropertyAccessException; each call to getBanksInfo replaces it.
     */
    lateinit var dataSourceFactory : BankInfoDataSourceFactory


    override fun getBanksInfo(context: Context): LiveData<PagedList<BankInfo>> {

        val api = ELearningApi.create(context)
        dataSourceFactory = BankInfoDataSourceFactory(context,api)

        val config = PagedList.Config.Builder()
            .setInitialLoadSizeHint(10)
            .setPageSize(PAGE_SIZE)
            .setPrefetchDistance(30)
            .setEnablePlaceholders(false)
            .build()

        return LivePagedListBuilder(dataSourceFactory, config)
            .setFetchExecutor(myExecutor)
            .setInitialLoadKey(1)
            .build()    }

    override fun getDataLoadState(): LiveData<DataLoadState> {
        // Each time sourceLiveData emits a new data source, switchMap drops the old status stream
        // and follows that source's mDataLoadedLiveData.
        return Transformations.switchMap<BankInfoDataSource, DataLoadState>(
            dataSourceFactory.sourceLiveData, BankInfoDataSource::mDataLoadedLiveData)
    }

}
