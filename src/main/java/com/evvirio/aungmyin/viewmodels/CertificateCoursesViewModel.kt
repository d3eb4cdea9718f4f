/*
 * Builds a paged list of courses for one category id through CertificateCoursesDataSourceFactory
 * and exposes the load state of that factory's current data source. getCourses must come first,
 * because it creates the factory that getDataLoadState reads. Each getCourses call replaces the
 * factory, so a LiveData from an earlier getDataLoadState call keeps tracking the old factory.
 */
package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.viewobjects.CourseByCategory
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.utils.PAGE_SIZE
import com.lanlatec.android.unsplashphotos.pagingwithnetwork.CertificateCoursesDataSource
import com.lanlatec.android.unsplashphotos.pagingwithnetwork.CertificateCoursesDataSourceFactory

import java.util.concurrent.Executors

class CertificateCoursesViewModel : ViewModel() {

    /**
     * Set by getCourses; calling getDataLoadState first throws because it is still uninitialized.
     */
    private lateinit var dataSourceFactory: CertificateCoursesDataSourceFactory

    fun getCourses(categoryId: String, context: Context): LiveData<PagedList<CourseByCategory>> {
        dataSourceFactory = CertificateCoursesDataSourceFactory(context, categoryId, ELearningApi.create(context))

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

    /**
     * Returns a new switchMap on each call. It switches to the load state of each data source the
     * factory publishes, for example after the list is invalidated and a new source is created.
     */
    fun getDataLoadState(): LiveData<DataLoadState> =
        Transformations.switchMap<CertificateCoursesDataSource, DataLoadState>(
            dataSourceFactory.sourceLiveData, CertificateCoursesDataSource::mDataLoadedLiveData)

    companion object {
        private val myExecutor = Executors.newFixedThreadPool(5)
    }

}
