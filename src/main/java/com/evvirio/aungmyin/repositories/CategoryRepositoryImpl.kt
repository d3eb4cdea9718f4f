/*
 * Builds a LiveData of paged categories from a CategoryDataSourceFactory, running loads on a
 * shared five-thread pool and starting at key 1. getCategories must run before getDataLoadState,
 * which follows whichever data source the factory created last.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.pagingwithnetwork.CategoryDataSource
import com.evvirio.aungmyin.viewobjects.Category
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.utils.PAGE_SIZE
import com.lanlatec.android.unsplashphotos.pagingwithnetwork.CategoryDataSourceFactory

import java.util.concurrent.Executors

object CategoryRepositoryImpl : CategoryRepository {

    private val myExecutor = Executors.newFixedThreadPool(5)
    /**
     * Replaced on each getCategories call, and reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataSourceFactory: CategoryDataSourceFactory

    override fun getCategories(context: Context): LiveData<PagedList<Category>> {
        val api = ELearningApi.create(context)
        dataSourceFactory = CategoryDataSourceFactory(context,api)
        // Uses an initial load hint of 10, page size PAGE_SIZE and prefetch 30 items ahead.
        // Placeholders are off, so the list grows only as data arrives.
        val pagedListConfig = PagedList.Config.Builder()
            .setInitialLoadSizeHint(10)
            .setPageSize(PAGE_SIZE)
            .setPrefetchDistance(30)
            .setEnablePlaceholders(false)
            .build()
        return LivePagedListBuilder(dataSourceFactory, pagedListConfig)
            .setFetchExecutor(myExecutor)
            .setInitialLoadKey(1)
            .build()
    }

    override fun getDataLoadState(): LiveData<DataLoadState> =
        Transformations.switchMap<CategoryDataSource, DataLoadState>(dataSourceFactory.sourceLiveData) {
            it.mDataLoadedLiveData
        }

}
