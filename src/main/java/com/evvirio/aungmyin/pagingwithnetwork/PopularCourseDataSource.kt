/*
 * Supplies the popular-course list to the paging library and prefers a copy cached in Pref over a
 * network call. loadInitial serves the cached list when it holds any items. Otherwise it fetches
 * synchronously, writes the result back to the cache and delivers it. loadAfter calls the same
 * endpoint asynchronously, and every load reports LOADING, LOADED or FAILED through
 * mDataLoadedLiveData.
 */
package com.evvirio.aungmyin.pagingwithnetwork

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.PopularCourse
import com.evvirio.aungmyin.viewobjects.PopularCourses

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PopularCourseDataSource(val token: String,  private val api: ELearningApi, val context: Context) :
        PageKeyedDataSource<Int, PopularCourse>() {
    val mDataLoadedLiveData: MutableLiveData<DataLoadState> = MutableLiveData()

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, PopularCourse>
    ) {
        // A null cached list and an empty one both count as a miss and fall through to the
        // network.
        if (Pref(context).popularCouse != null && Pref(context).popularCouse!!.isNotEmpty()) {
            // Null previous and next keys tell the paging library there is no page before or after
            // this list, which goes out without a network request.
            callback.onResult(Pref(context).popularCouse!!, null, null)

            mDataLoadedLiveData.postValue(DataLoadState.LOADED)

        } else {
            mDataLoadedLiveData.postValue(DataLoadState.LOADING)

            val data = api.getPopularCourses("Bearer " + token)
            try {
                val response = data.execute()

                if (response.isSuccessful) {
                    mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                    // The cache is written before the callback, so a data source created later
                    // starts from this list instead of calling the server.
                    Pref(context).popularCouse = response.body()!!.data
                    callback.onResult(response.body()!!.data!!, null, null)
                } else {
                    // Any unsuccessful status posts FAILED first. The branches below only decide
                    // what else happens: 500 and 429 are logged, and other errors with a body go
                    // to checkTokenExpired.
                    mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                    if (response.raw().code() == 500) {
                        Log.d("Server response ", " is failed.")
                    } else if (response.raw().code() == 429) {
                        Log.d("Server response::", response.message())
                    } else if (response.errorBody() != null) {
                        checkTokenExpired(context, response.errorBody()!!.string(), response.code())
                    }
                }
            } catch (e: IOException) {
                // A connection or read failure from execute posts FAILED, and the callback is not
                // invoked in this branch.
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
            }
        }

    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, PopularCourse>) {
        TODO("not implemented")
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, PopularCourse>) {

        mDataLoadedLiveData.postValue(DataLoadState.LOADING)

        val data = api.getPopularCourses("Bearer " + token)

        data.enqueue(object : Callback<PopularCourses> {

            override fun onFailure(call: Call<PopularCourses>, t: Throwable) {
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
            }

            override fun onResponse(call: Call<PopularCourses>, response: Response<PopularCourses>) {
                if (response.isSuccessful) {
                    // The next key is the received key plus one; for example, key 1 gives 2.
                    callback.onResult(response.body()!!.data!!, params.key + 1)
                    mDataLoadedLiveData.postValue(DataLoadState.LOADED)

                } else {
                    if (response.raw().code() == 500) {
                        Log.d("Server response::", "failed")
                    } else if (response.raw().code() == 429) {
                        Log.d("Server response ", " is failed.")
                    } else if (response.errorBody() != null) {
                        checkTokenExpired(context, response.errorBody()!!.string(), response.code())
                    }
                }
            }

        })
    }
}
