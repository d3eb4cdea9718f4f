/*
 * Builds, on request, a paged list of CertificateCourseDetail items through a
 * BuyCoursesDataSourceFactory and exposes the load state of whichever data source that factory
 * currently holds. Each getCourses call replaces both the factory and dataLoadState.
 */
package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.viewobjects.CertificateCourseDetail
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.utils.PAGE_SIZE
import com.lanlatec.android.unsplashphotos.pagingwithnetwork.BuyCoursesDataSource
import com.lanlatec.android.unsplashphotos.pagingwithnetwork.BuyCoursesDataSourceFactory

import java.util.concurrent.Executors

class BuyCoursesViewModel : ViewModel() {

    /**
     * Set by getCourses, so it must be read after that call.
     */
    lateinit var dataLoadState: LiveData<DataLoadState>
        private set

    fun getCourses(context: Context): LiveData<PagedList<CertificateCourseDetail>> {
        val dataSourceFactory = BuyCoursesDataSourceFactory(context, ELearningApi.create(context))
        // switchMap follows the factory's current source. When a new data source replaces an
        // invalidated one, observers move to the new source's load state.
        dataLoadState = Transformations.switchMap<BuyCoursesDataSource, DataLoadState>(
            dataSourceFactory.sourceLiveData, BuyCoursesDataSource::mDataLoadedLiveData)

        val config = PagedList.Config.Builder()
            .setInitialLoadSizeHint(10)
            .setPageSize(PAGE_SIZE)
            .setPrefetchDistance(30)
            .setEnablePlaceholders(false)
            .build()

        // Paging starts at key 1. The first load hints 10 items, later pages are PAGE_SIZE, and
        // the prefetch distance is 30. Fetches run on the shared pool.
        return LivePagedListBuilder(dataSourceFactory, config)
            .setFetchExecutor(myExecutor)
            .setInitialLoadKey(1)
            .build()
    }

    companion object {
        /**
         * This pool of five threads is shared by every instance of this class.
         */
        private val myExecutor = Executors.newFixedThreadPool(5)
    }

}
