/*
 * Pages FreeCourse items from the API by page number, sending a Bearer token. loadInitial first
 * serves a non-empty list stored in Pref and stops there. Otherwise it fetches page 1
 * synchronously and stores the result through Pref. loadAfter enqueues the request for params.key
 * and hands the paging library the next number. Progress goes to mDataLoadedLiveData, and error
 * bodies go to checkTokenExpired.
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
import com.evvirio.aungmyin.viewobjects.FreeCourse
import com.evvirio.aungmyin.viewobjects.FreeCourses

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FreeCourseDataSource(
    private val token: String,
    private val api: ELearningApi,
    val context: Context
) : PageKeyedDataSource<Int, FreeCourse>() {

    val mDataLoadedLiveData = MutableLiveData<DataLoadState>()


    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, FreeCourse>
    ) {
        // Serve the cached first page when one is stored
        Pref(context).freeCourse?.let {
            // An empty stored list falls through to the network, so the cached path is taken only
            // when there is at least one item; its null keys mean no further pages are requested
            // after it.
            if (Pref(context).freeCourse!!.isNotEmpty()){
                Log.i("FreeCourse from pref ",Pref(context).freeCourse.toString())
                callback.onResult(Pref(context).freeCourse!!, null, null)
                mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                return
            }
        }



        mDataLoadedLiveData.postValue(DataLoadState.LOADING)

        val call = api.getFreeCourses("Bearer $token", 1)
        try {
            val courseResponse = call.execute()
            if (courseResponse.isSuccessful) {
                mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                // Stores the page-1 data through Pref before the callback runs; the !! throws if a
                // successful response has a null body.
                Pref(context).freeCoure = courseResponse.body()!!.data
                Log.i("FreeCourse ",courseResponse.body()!!.data.toString())
                // Keys 1 and 2 mark this as page 1: a later loadAfter receives key 2, fetches page
                // 2 and passes 3 on, and so on.
                callback.onResult(courseResponse.body()?.data?:throw NullPointerException(), 1, 2)
            } else if (courseResponse.raw().code() == 500) {
                Log.d("Server response ", " is failed.")
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
            } else if (courseResponse.raw().code() == 429) {
                Log.d("Server response::", courseResponse.message())
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
            } else if (courseResponse.errorBody() != null) {
                // The error body is consumed once here; checkTokenExpired gets its text with the
                // status code, and then the load is marked FAILED.
                val error = courseResponse.errorBody()!!.string()
                checkTokenExpired(context, error, courseResponse.code())
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
            }
        } catch (e: IOException) {
            mDataLoadedLiveData.postValue(DataLoadState.FAILED)
        }
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, FreeCourse>
    ) {
        mDataLoadedLiveData.postValue(DataLoadState.LOADING)
        api.getFreeCourses("Bearer $token", params.key)
            .enqueue(object : Callback<FreeCourses> {
                override fun onFailure(call: Call<FreeCourses>, t: Throwable) {
                    mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                }

                override fun onResponse(call: Call<FreeCourses>, response: Response<FreeCourses>) {
                    if (response.isSuccessful) {
                        // Each successful page advances the key by one, so a response for key 2
                        // makes key 3 the next one requested.
                        callback.onResult(response.body()?.data ?: throw NullPointerException(), params.key + 1)
                            mDataLoadedLiveData.postValue(DataLoadState.LOADED)

                    } else if (response.raw().code() == 500) {
                        Log.d("Server response::", "failed")

                    } else if (response.raw().code() == 429) {
                        Log.d("Server response ", " is failed.")

                    } else if (response.errorBody() != null) {
                        val error = response.errorBody()!!.string()
                        checkTokenExpired(context, error, response.code())


                    }
                }
            })
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, FreeCourse>
    ) {
        Log.d("Test","")
    }
}
