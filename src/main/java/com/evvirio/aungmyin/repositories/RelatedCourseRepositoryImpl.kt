/*
 * Builds a paged list of RelatedCourse items for one course and exposes the load state of its
 * current data source. Each getRelatedCourses call replaces the stored factory with a new one over
 * a fresh API client. The returned PagedList runs its fetches on one shared thread pool, and
 * getDataLoadState switches over the last stored factory.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.pagingwithnetwork.RelatedCourseDataSourceFactory
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.RelatedCourse
import com.evvirio.aungmyin.utils.PAGE_SIZE

import java.util.concurrent.Executors

object RelatedCourseRepositoryImpl : RelatedCourseRepository {

    private val myExecutor = Executors.newFixedThreadPool(5)
    /**
     * Holds only the factory from the latest getRelatedCourses call; earlier lists keep their own
     * factories.
     */
    var dataSourceFactory: RelatedCourseDataSourceFactory? = null
    val mDataLoadedLiveData = MutableLiveData<DataLoadState>()

    override fun getRelatedCourses(token: String, context: Context, courseId: Int): LiveData<PagedList<RelatedCourse>> {

        val api = ELearningApi.create(context)
        dataSourceFactory = RelatedCourseDataSourceFactory(token, api, context, courseId)
        // Placeholders are off, so the list holds only loaded rows; the initial hint is 10 and
        // prefetch starts 30 items before the end.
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
     * dataSourceFactory must already be set by getRelatedCourses, or the !! throws
     * NullPointerException.
     */
    override fun getDataLoadState(): LiveData<DataLoadState> {

        // Follows the load state of whichever data source is currently active
        return Transformations.switchMap(dataSourceFactory!!.sourceLiveData) {
            it.mDataLoadedLiveData
        }
    }
}
