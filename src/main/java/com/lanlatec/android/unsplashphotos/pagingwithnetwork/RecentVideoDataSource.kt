/*
 * Loads the recently watched video list for the paging library and reports each load's status
 * through a LiveData. loadInitial makes a blocking Retrofit call on the paging thread, and
 * loadAfter sends the same request asynchronously with only a Bearer header built from token. Both
 * loads post LOADING first, then LOADED on success, or FAILED on network errors, on a 500, or on
 * another failing code that carries an error body.
 */
package com.lanlatec.android.unsplashphotos.pagingwithnetwork

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.RecentVideo
import com.evvirio.aungmyin.viewobjects.RecentVideos

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RecentVideoDataSource(
    private val context: Context,
    private val token: String,
    private val api: ELearningApi
) : PageKeyedDataSource<Int, RecentVideo>() {
    /**
     * Holds this source's status. Values are posted rather than set, since the loads run away from
     * the main thread.
     */
    val mDataLoadedLiveData = MutableLiveData<DataLoadState>()

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, RecentVideo>
    ) {

        mDataLoadedLiveData.postValue(DataLoadState.LOADING)
        // A Call object serves a single execution, so each load builds a new one.
        val call = api.getRecentlyVideo("Bearer $token")
        try {
            // Waits for the answer on the calling thread. An IOException skips the code below and
            // posts FAILED.
            val response = call.execute()
            if (response.isSuccessful) {
                mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                val recentVideos = response.body()!!
                // The complete data list forms the first page, with null for both neighbouring
                // keys.
                callback.onResult(recentVideos.data!!, null, null)

            } else if (response.raw().code() == 500) {
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                Log.d("Server response::", "failed")
            } else if (response.errorBody() != null) {
                // There is no 429 branch here, so every failing code except 500 that carries an
                // error body ends up in this branch.
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                // Reading the error body consumes it, and its text goes with the code to
                // checkTokenExpired.
                val error = response.errorBody()!!.string()
                checkTokenExpired(context, error, response.code())
            }
        } catch (e: IOException) {

            mDataLoadedLiveData.postValue(DataLoadState.FAILED)
        }

    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, RecentVideo>
    ) {
        mDataLoadedLiveData.postValue(DataLoadState.LOADING)
        // enqueue does not block, so the status stays LOADING until one of the callback methods
        // posts a new value.
        api.getRecentlyVideo("Bearer $token")
            .enqueue(object : Callback<RecentVideos> {
                override fun onFailure(call: Call<RecentVideos>, t: Throwable) {
                    mDataLoadedLiveData.postValue(DataLoadState.FAILED)

                }

                override fun onResponse(call: Call<RecentVideos>, response: Response<RecentVideos>) {
                    if (response.isSuccessful) {

                        val recentVideos = response.body()!!
                        // The next key is the current key plus one, so key 2 gives 3.
                        callback.onResult(recentVideos.data!!, params.key + 1)
                        mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                    } else if (response.raw().code() == 500) {
                        mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                        Log.d("Server response::", "failed")
                    } else if (response.errorBody() != null) {
                        // Like loadInitial, this branch posts FAILED before handing the error text
                        // and code to checkTokenExpired.
                        mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                        val error = response.errorBody()!!.string()
                        checkTokenExpired(context, error, response.code())
                    }
                }
            })
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, RecentVideo>
    ) {
        TODO("not implemented")
    }

}
