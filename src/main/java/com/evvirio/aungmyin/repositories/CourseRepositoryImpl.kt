/*
 * Builds a paged LiveData of CourseByCategory items for one category id, fetched through
 * ELearningApi with a token, and reports the load state of whichever data source is current.
 * Because this is a singleton, each getCourses call replaces the shared dataSourceFactory.
 * getDataLoadState must therefore run after getCourses, and it then tracks the factory from the
 * most recent call.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.viewobjects.CourseByCategory
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.utils.PAGE_SIZE
import com.lanlatec.android.unsplashphotos.pagingwithnetwork.CourseDataSource
import com.lanlatec.android.unsplashphotos.pagingwithnetwork.CourseDataSourceFactory

import java.util.concurrent.Executors

object CourseRepositoryImpl : CourseRepository {
    /**
     * Stays uninitialised until getCourses runs, so calling getDataLoadState first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataSourceFactory: CourseDataSourceFactory
    var mDataLoadedLiveData: MutableLiveData<DataLoadState> = MutableLiveData()
    /**
     * Five background threads for page fetches, kept for the lifetime of the object and reused by
     * every list getCourses builds.
     */
    private val myExecutor = Executors.newFixedThreadPool(5)

    // getting Courses From Paging with Network
    override fun getCourses(
        id: String,
        token: String,
        context: Context
    ): LiveData<PagedList<CourseByCategory>> {

        val api = ELearningApi.create(context)
        dataSourceFactory = CourseDataSourceFactory(context, id, token, api)

        // Loads about 10 items first, then pages of PAGE_SIZE, and starts the next fetch within 30
        // items of the end. Placeholders are off, so the list size grows only as pages arrive.
        val config = PagedList.Config.Builder()
            .setInitialLoadSizeHint(10)
            .setPageSize(PAGE_SIZE)
            .setPrefetchDistance(30)
            .setEnablePlaceholders(false)
            .build()

        // The first load is given key 1, and loading runs on myExecutor rather than the builder's
        // default executor.
        return LivePagedListBuilder<Int, CourseByCategory>(dataSourceFactory, config)
            .setFetchExecutor(myExecutor)
            .setInitialLoadKey(1)
            .build()
    }

    // getting Data Loading State of the current data source
    override fun getDataLoadState() =
        Transformations.switchMap<CourseDataSource, DataLoadState>(
            dataSourceFactory.sourceLiveData
        ) { it.mDataLoadedLiveData }
}
