/*
 * Builds, once per view model, a paged list of certificates for the given token and the load state
 * of the data source behind that list. Both come from the same CertificateDataSourceFactory, so
 * the state follows the source that is feeding the list.
 */
package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.pagingwithnetwork.CertificateDataSource
import com.evvirio.aungmyin.pagingwithnetwork.CertificateDataSourceFactory
import com.evvirio.aungmyin.viewobjects.Certificate
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.utils.PAGE_SIZE

import java.util.concurrent.Executors

class CertificateViewModel(token: String, context: Context) : ViewModel() {

    val certificates: LiveData<PagedList<Certificate>>
    val dataLoadState: LiveData<DataLoadState>

    init {
        val dataSourceFactory = CertificateDataSourceFactory(context, token, ELearningApi.create(context))

        val config = PagedList.Config.Builder()
            .setInitialLoadSizeHint(10)
            .setPageSize(PAGE_SIZE)
            .setPrefetchDistance(30)
            .setEnablePlaceholders(false)
            .build()

        // The first key is 1, and the first load hints 10 items. Later pages are PAGE_SIZE, and
        // fetching runs on the five-thread pool shared by all instances.
        certificates = LivePagedListBuilder(dataSourceFactory, config)
            .setFetchExecutor(myExecutor)
            .setInitialLoadKey(1)
            .build()
        dataLoadState = Transformations.switchMap<CertificateDataSource, DataLoadState>(
            dataSourceFactory.sourceLiveData, CertificateDataSource::mDataLoadedLiveData)
    }

    companion object {
        private val myExecutor = Executors.newFixedThreadPool(5)
    }

}
