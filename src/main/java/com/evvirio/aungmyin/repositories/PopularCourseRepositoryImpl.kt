/*
 * Turns a token into a paged LiveData of popular courses. Each getPopularCourses call builds a new
 * data source factory and a LivePagedListBuilder that fetches on a five-thread pool, starting at
 * key 1. getDataLoadState forwards the load state of the factory's current data source, so
 * getPopularCourses must have run first.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.pagingwithnetwork.PopularCourseDataSource
import com.evvirio.aungmyin.pagingwithnetwork.PopularCourseDataSourceFactory
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.PopularCourse
import com.evvirio.aungmyin.utils.PAGE_SIZE

import java.util.concurrent.Executors

object PopularCourseRepositoryImpl:PopularCourseRepository{


    /**
     * This stays null until the first getPopularCourses call, and the !! in getDataLoadState
     * throws before then.
     */
    var dataSourceFactory:PopularCourseDataSourceFactory? = null

    val mDataLoadedLiveData = MutableLiveData<DataLoadState>()

    override fun getPopularCourses(token: String,context:Context): LiveData<PagedList<PopularCourse>> {


        val elearningApi = ELearningApi.create(context)

        dataSourceFactory = PopularCourseDataSourceFactory(token,elearningApi,context)

        val config = PagedList.Config.Builder()
            .setInitialLoadSizeHint(10)
            .setPageSize(PAGE_SIZE)
            .setPrefetchDistance(30)
            .setEnablePlaceholders(false)
            .build()

        return LivePagedListBuilder(dataSourceFactory!!,config)
            .setFetchExecutor(myExecutor)
            .setInitialLoadKey(1)
            .build()
    }

    /**
     * It is declared after the method but initialised with the object, so it exists before any
     * method can use it.
     */
    private val myExecutor = Executors.newFixedThreadPool(5)

    override fun getDataLoadState(): LiveData<DataLoadState> {
        return Transformations.switchMap(dataSourceFactory!!.sourceLiveData,PopularCourseDataSource::mDataLoadedLiveData )
    }
}
