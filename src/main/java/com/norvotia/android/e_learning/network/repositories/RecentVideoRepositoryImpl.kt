/*
 * Builds a live paged list of recent videos from a fresh data source factory and exposes the load
 * state of the source that factory created last.
 */
package com.norvotia.android.e_learning.network.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.RecentVideo
import com.evvirio.aungmyin.utils.PAGE_SIZE
import com.lanlatec.android.unsplashphotos.pagingwithnetwork.RecentVideoDataSource
import com.lanlatec.android.unsplashphotos.pagingwithnetwork.RecentVideoDataSourceFactory

import java.util.concurrent.Executors

object RecentVideoRepositoryImpl: RecentVideoRepository {

    /**
     * These five threads run the background fetches for every list this object builds.
     */
    private val myExecutor = Executors.newFixedThreadPool(5)
    /**
     * Replaced on each getRecentVideos call. getDataLoadState reads it, so calling that method
     * first throws UninitializedPropertyAccessException.
     */
    lateinit var dataSourceFactory: RecentVideoDataSourceFactory

    override fun getRecentVideos(context: Context, token: String): LiveData<PagedList<RecentVideo>> {
        val api = ELearningApi.create(context)
        dataSourceFactory = RecentVideoDataSourceFactory(context,token,api)

        val config = PagedList.Config.Builder()
            .setInitialLoadSizeHint(10)
            .setPageSize(PAGE_SIZE)
            .setPrefetchDistance(30)
            .setEnablePlaceholders(false)
            .build()

        // Loading starts at key 1 with a hint of 10 items, then fetches PAGE_SIZE items per page
        // and prefetches when 30 items remain, without placeholders.
        return LivePagedListBuilder(dataSourceFactory,config)
            .setFetchExecutor(myExecutor)
            .setInitialLoadKey(1)
            .build()
    }

    /**
     * switchMap follows sourceLiveData, so once a new source is created, observers move to that
     * source's mDataLoadedLiveData.
     */
    override fun getDataLoadState(): LiveData<DataLoadState> =
        Transformations.switchMap<RecentVideoDataSource, DataLoadState>(
            dataSourceFactory.sourceLiveData, RecentVideoDataSource::mDataLoadedLiveData)
}
