/*
 * Builds a paged LiveData of CommonFavorite items fetched through ELearningApi with only a token,
 * and exposes the load state of the current data source. This singleton holds one
 * dataSourceFactory, which every getFavCourses call overwrites. getDataLoadState reads that
 * factory, so it must be called after getFavCourses and then follows the most recent list.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.viewobjects.CommonFavorite
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.utils.PAGE_SIZE
import com.lanlatec.android.unsplashphotos.pagingwithnetwork.FavCourseDataSource
import com.lanlatec.android.unsplashphotos.pagingwithnetwork.FavCourseDataSourceFactory

import java.util.concurrent.Executors

object FavCourseRepositoryImpl : FavCourseRepository {
    /**
     * Is not set until getFavCourses runs, so an earlier getDataLoadState call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataSourceFactory: FavCourseDataSourceFactory
    var mDataLoadedLiveData: MutableLiveData<DataLoadState> = MutableLiveData()
    private val myExecutor = Executors.newFixedThreadPool(5)

    // getting Courses From Paging with Network
    override fun getFavCourses(
        context: Context,
        token: String,
    ): LiveData<PagedList<CommonFavorite>> {

        val api = ELearningApi.create(context)
        dataSourceFactory = FavCourseDataSourceFactory(context, token, api)

        // Uses the same settings as the course list: an initial hint of 10, PAGE_SIZE pages,
        // prefetch at 30 items from the end, and no placeholders.
        val config = PagedList.Config.Builder()
            .setInitialLoadSizeHint(10)
            .setPageSize(PAGE_SIZE)
            .setPrefetchDistance(30)
            .setEnablePlaceholders(false)
            .build()

        // The type arguments are inferred from the factory. Page fetches run on the shared pool of
        // five threads, starting from key 1.
        return LivePagedListBuilder(dataSourceFactory, config)
            .setFetchExecutor(myExecutor)
            .setInitialLoadKey(1)
            .build()
    }

    // getting Data Loading State of the current data source
    override fun getDataLoadState() =
        Transformations.switchMap<FavCourseDataSource, DataLoadState>(
            dataSourceFactory.sourceLiveData
        ) { it.mDataLoadedLiveData }
}
