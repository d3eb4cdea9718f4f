/*
 * Declares an Int-keyed page source of CourseDetail items that holds an id, a token and the API,
 * and exposes load progress through mDataLoadedLiveData.
 */
package com.evvirio.aungmyin.pagingwithnetwork

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.viewobjects.CourseDetail
import com.evvirio.aungmyin.viewobjects.DataLoadState

class CourseDetailDataSource(private val id: Int,
                             private val token: String,
                             private val api: ELearningApi
) :
    PageKeyedDataSource<Int, CourseDetail>() {
    /**
     * Observed for load state; loadInitial and loadAfter each post LOADING here through postValue,
     * since the paging library calls them off the main thread.
     */
    val mDataLoadedLiveData = MutableLiveData<DataLoadState>()

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, CourseDetail>
    ) {
        mDataLoadedLiveData.postValue(DataLoadState.LOADING)
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, CourseDetail>) {
        mDataLoadedLiveData.postValue(DataLoadState.LOADING)
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, CourseDetail>
    ) {
        TODO("not implemented")
    }

}
