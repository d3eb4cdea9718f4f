/*
 * Supplies the courses related to one certificate course to the paging library. It serves a list
 * cached in Pref when that list has items and otherwise fetches the list by courseId. The initial
 * fetch runs synchronously, stores the body's list in the cache and delivers it as a single page
 * with no adjacent keys. loadAfter repeats the same request asynchronously. Progress goes to
 * mDataLoadedLiveData as LOADING, LOADED or FAILED.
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
import com.evvirio.aungmyin.viewobjects.RelatedCertiCourse
import com.evvirio.aungmyin.viewobjects.RelatedCertiCourses

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * courseId is sent as a string on every request, and the token is prefixed with "Bearer " for the
 * authorization header.
 */
class RelatedCertiCourseDataSource(private val token: String,  private val api: ELearningApi, val context: Context, val courseId: Int) :
        PageKeyedDataSource<Int, RelatedCertiCourse>() {
    val mDataLoadedLiveData: MutableLiveData<DataLoadState> = MutableLiveData()

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, RelatedCertiCourse>
    ) {
        // A null cached list and an empty one both fall through to the network.
        if (Pref(context).realtedCertiCourse != null && Pref(context).realtedCertiCourse!!.isNotEmpty()) {
            Log.i("FreeCourse from pref ", Pref(context).freeCourse.toString())
            // Null previous and next keys mark the cached list as the only page.
            callback.onResult(Pref(context).realtedCertiCourse!!, null, null)

            mDataLoadedLiveData.postValue(DataLoadState.LOADED)

        } else {
            mDataLoadedLiveData.postValue(DataLoadState.LOADING)

            // The call takes the course id as a string followed by the bearer header value.
            val data = api.getRelatedCertificateCourses(courseId.toString(), "Bearer " + token)
            try {
                val response = data.execute()

                if (response.isSuccessful) {
                    mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                    // The list is cached before delivery, so a data source created later starts
                    // from it without a request.
                    Pref(context).realtedCertiCourse = response.body()!!.relatedCertiCourses
                    callback.onResult(response.body()!!.relatedCertiCourses!!, null, null)
                } else {
                    // FAILED is posted for every unsuccessful status before the branches below.
                    // Status 500 is also logged, and other errors with a body go to
                    // checkTokenExpired with that body and the status code.
                    mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                    if (response.raw().code() == 500) {
                        Log.d("Server response::", "failed")
                    } else if (response.raw().code() == 400) {
                        // a 400 response only sets the state to FAILED
                    } else if (response.errorBody() != null) {
                        checkTokenExpired(context, response.errorBody()!!.string(), response.code())
                    }
                }
            } catch (e: IOException) {
                // An IOException from execute, such as a dropped connection, posts FAILED and
                // leaves the callback uncalled.
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
            }
        }

    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, RelatedCertiCourse>) {
        Log.d("Test", "")
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, RelatedCertiCourse>) {

        mDataLoadedLiveData.postValue(DataLoadState.LOADING)

        val data = api.getRelatedCertificateCourses(courseId.toString(), "Bearer " + token)

        // The asynchronous result arrives in one of the callbacks below; onFailure covers network
        // errors and only posts FAILED.
        data.enqueue(object : Callback<RelatedCertiCourses> {

            override fun onFailure(call: Call<RelatedCertiCourses>, t: Throwable) {
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
            }

            override fun onResponse(call: Call<RelatedCertiCourses>, response: Response<RelatedCertiCourses>) {
                if (response.isSuccessful) {
                    // The list is delivered with the received key plus one as the next key (for
                    // example, key 3 gives 4), and LOADED is posted after it.
                    callback.onResult(response.body()!!.relatedCertiCourses!!, params.key + 1)
                    mDataLoadedLiveData.postValue(DataLoadState.LOADED)

                } else {
                    // Status 500 and 429 are only logged; other failures with an error body go to
                    // checkTokenExpired with the body and status code.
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
