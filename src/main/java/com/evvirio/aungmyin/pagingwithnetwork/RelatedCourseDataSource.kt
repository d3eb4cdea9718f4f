/*
 * Supplies paged related courses for one course id, serving a list cached in Pref when there is
 * one and otherwise calling getRelatedCourses with a Bearer token. loadInitial blocks on its call
 * and stores a successful result in Pref; loadAfter queues the same request asynchronously. Load
 * progress for both goes to mDataLoadedLiveData, which observers reach through the factory's
 * sourceLiveData.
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
import com.evvirio.aungmyin.viewobjects.RelatedCourse
import com.evvirio.aungmyin.viewobjects.RelatedCourses

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * PageKeyedDataSource
 *
 * Loads the courses related to a course, serving the first page from Pref when it is cached.
 */
class RelatedCourseDataSource(  private val token:String,
                           private val api: ELearningApi, val context: Context,val courseId:Int) : PageKeyedDataSource<Int, RelatedCourse>() {
    /**
     * Carries LOADING, LOADED or FAILED, and is set with postValue because loads may run off the
     * main thread.
     */
    val mDataLoadedLiveData = MutableLiveData<DataLoadState>()
    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, RelatedCourse>) {

        // A non-null, non-empty cached list skips the network entirely, while an empty list falls
        // through to a fresh request.
        if (Pref(context).getRealtedCourse()!=null&&!Pref(context).getRealtedCourse()!!.isEmpty()){

                Log.i("FreeCourse from pref ",Pref(context).getFreeCourse().toString())
            // Null keys tell paging there are no pages before or after the cached list.
            callback.onResult(Pref(context).getRealtedCourse()!!, null, null)
                mDataLoadedLiveData.postValue(DataLoadState.LOADED)
            }else {

                mDataLoadedLiveData.postValue(DataLoadState.LOADING)
                val call = api.getRelatedCourses(courseId.toString(), "Bearer " + token)

                try {
                    // execute() blocks the calling thread until the response arrives, so any
                    // callback.onResult happens before loadInitial returns.
                    val response = call.execute()


                    if (response.isSuccessful) {
                        mDataLoadedLiveData.postValue(DataLoadState.LOADED)

                        // Once this is stored, the next loadInitial takes the Pref branch as long
                        // as the stored list is non-empty.
                        Pref(context).setRelatedCoure(response.body()!!.data)
                        Log.i("FreeCourse ",response.body()!!.data.toString())

                        callback.onResult(response.body()?.data!!, null, null)

                    } else if (response.raw().code() == 500) {
                        Log.d("Server response::", "failed")
                    }  else if (response.raw().code() != 400) {
                        if (response.errorBody() != null) {
                            val errorResponse = response.errorBody()!!.string()
                            checkTokenExpired(context, errorResponse, response.code())
                        }
                    }
                    // Every unsuccessful response ends in FAILED, whichever branch ran above, and
                    // callback.onResult is not called.
                    if (!response.isSuccessful) {
                        mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                    }
                } catch (e: IOException) {

                    mDataLoadedLiveData.postValue(DataLoadState.FAILED)


                }
            }

    }

    /**
     * The next key is params.key + 1, so a load with key 2 hands key 3 to the following loadAfter;
     * the request itself carries no page number.
     */
    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, RelatedCourse>) {
        //params.key -> page
        mDataLoadedLiveData.postValue(DataLoadState.LOADING)
        val call = api.getRelatedCourses(courseId.toString(), "Bearer " + token)

        call.enqueue(object : Callback<RelatedCourses> {
            override fun onFailure(call: Call<RelatedCourses>, t: Throwable) {

                mDataLoadedLiveData.postValue(DataLoadState.FAILED)

            }

            override fun onResponse(call: Call<RelatedCourses>, response: Response<RelatedCourses>) {


                if (response.isSuccessful) {
                    callback.onResult(response.body()?.data!!, params.key+1)

                    mDataLoadedLiveData.postValue(DataLoadState.LOADED)

                } else if (response.raw().code() == 500) {

                    Log.d("Server response::", "failed")

                } else if (response.raw().code() == 429) {

                    Log.d("Server response ", " is failed.")
                } else {
                    if (response.errorBody()!=null) {
                        val errorResponse = response.errorBody()!!.string()

                        checkTokenExpired(context, errorResponse, response.code())

                    }
                }
            }
        })
    }

    /**
     * Never calls the callback, so no pages are loaded before the first one.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, RelatedCourse>) {
        Log.d("Test", "")
    }

}
