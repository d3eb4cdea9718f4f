/*
 * Builds a paged list of RelatedCertiCourse items for one course and exposes the load state of its
 * current data source. Each getRelatedCertiCourses call makes a new API client and factory, stores
 * the factory in this singleton, and wraps it in a LiveData of PagedList. getDataLoadState reads
 * that stored factory.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.pagingwithnetwork.RelatedCertiCourseDataSourceFactory
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.RelatedCertiCourse
import com.evvirio.aungmyin.utils.PAGE_SIZE

import java.util.concurrent.Executors

object RelatedCertiCourseRepositoryImpl : RelatedCertiCourseRepository {

    /**
     * Shared by every PagedList built here, so at most five page fetches run at once.
     */
    private val myExecutor = Executors.newFixedThreadPool(5)
    var dataSourceFactory: RelatedCertiCourseDataSourceFactory? = null
    val mDataLoadedLiveData = MutableLiveData<DataLoadState>()

    override fun getRelatedCertiCourses(token: String, context: Context, courseId: Int): LiveData<PagedList<RelatedCertiCourse>> {

        val api = ELearningApi.create(context)
        dataSourceFactory = RelatedCertiCourseDataSourceFactory(token, api, context, courseId)
        // The first load asks for about 10 items, then pages of PAGE_SIZE load when scrolling
        // nears 30 items from the end.
        val config = PagedList.Config.Builder()
            .setInitialLoadSizeHint(10)
            .setPageSize(PAGE_SIZE)
            .setPrefetchDistance(30)
            .setEnablePlaceholders(false)
            .build()
        return LivePagedListBuilder(dataSourceFactory!!, config)
            .setFetchExecutor(myExecutor)
            .build()
    }

    /**
     * Throws NullPointerException if called before getRelatedCertiCourses, since dataSourceFactory
     * starts as null.
     */
    override fun getDataLoadState(): LiveData<DataLoadState> {

        // Follows the load state of whichever data source is currently active
        return Transformations.switchMap(dataSourceFactory!!.sourceLiveData) {
            it.mDataLoadedLiveData
        }
    }
}
