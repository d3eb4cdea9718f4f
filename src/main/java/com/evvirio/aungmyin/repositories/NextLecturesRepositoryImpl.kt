/*
 * Builds a paged LiveData of lectures from the token stored in Pref and a data source factory,
 * running page fetches on a five-thread pool. getNextLectures must run before getDataLoadState,
 * because the latter reads the lateinit factory that the former assigns.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.pagingwithnetwork.NextLecturesDataSourceFactory
import com.evvirio.aungmyin.pagingwithnetwork.NextLecuresDataSource
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.Lecture
import com.evvirio.aungmyin.utils.PAGE_SIZE

import java.util.concurrent.Executors

object NextLecturesRepositoryImpl:NextLecturesRepository{

    /**
     * This is replaced on every getNextLectures call. Reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataSourceFactory: NextLecturesDataSourceFactory

    private val myExecutor = Executors.newFixedThreadPool(5)

    override fun getNextLectures(context: Context): LiveData<PagedList<Lecture>> {
       val pref = Pref(context)
        val token = pref.getToken()

        val elearningApi = ELearningApi.create(context)

        dataSourceFactory = NextLecturesDataSourceFactory(context, token, elearningApi)

        // The first load asks for about 10 items, then PAGE_SIZE per page, and more are requested
        // once the list is within 30 items of its end.
        val config = PagedList.Config.Builder()
            .setInitialLoadSizeHint(10)
            .setPageSize(PAGE_SIZE)
            .setPrefetchDistance(30)
            .setEnablePlaceholders(false)
            .build()

        return LivePagedListBuilder(dataSourceFactory, config)
            .setFetchExecutor(myExecutor)
            .setInitialLoadKey(1)
            .build()
    }

    override fun getDataLoadState(): LiveData<DataLoadState> {

       // switchMap re-subscribes to the load state of each data source that sourceLiveData emits,
       // so the result follows the current source and not the first one.
       return  Transformations.switchMap(dataSourceFactory.sourceLiveData,NextLecuresDataSource::mDataLoadedLiveData)
    }

}
