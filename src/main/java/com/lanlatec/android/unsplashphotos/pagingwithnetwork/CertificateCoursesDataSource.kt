/*
 * Pages the courses of one certificate category, chosen by id, from the network into the Paging
 * library, and publishes LOADING, LOADED or FAILED through a LiveData as loads run. loadInitial
 * blocks on the request on the paging fetch thread. It passes the full list as a single page with
 * no previous or next key, so paging stops there. loadAfter issues the same category request
 * asynchronously and, on success, names the current key plus one as the next page. Both send the
 * token read at construction as a Bearer header and hand error bodies to checkTokenExpired.
 */
package com.lanlatec.android.unsplashphotos.pagingwithnetwork

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.viewobjects.CourseByCategory
import com.evvirio.aungmyin.viewobjects.CoursesByCategory
import com.evvirio.aungmyin.viewobjects.DataLoadState

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CertificateCoursesDataSource(private val context: Context, private val id: String, private val api: ELearningApi): PageKeyedDataSource<Int, CourseByCategory>() {

    val mDataLoadedLiveData: MutableLiveData<DataLoadState> = MutableLiveData()
    val token = Pref(context).getToken()

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, CourseByCategory>) {

        mDataLoadedLiveData.postValue(DataLoadState.LOADING)

        // The request carries the category id and token but nothing from params, so its result
        // does not depend on the page key.
        val courseUpdates : Call<CoursesByCategory> = api.getCoursesByCertificateCategory(id,"Bearer $token")

        try{
            val response: Response<CoursesByCategory> = courseUpdates.execute()

            if(response.isSuccessful){
                mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                val courses: List<CourseByCategory>? = response.body()?.data
                // If the body or its data is null, !! throws; that exception is not an IOException
                // and leaves this method uncaught.
                callback.onResult(courses!!,null,null)
            }else{
                // The state is set to FAILED. 500 is only logged. Any other error with a body is
                // checked for token expiry.
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                when {
                    response.raw().code() == 500 -> {
                        Log.d("Server response::","failed")
                    }
                    response.errorBody() != null -> {
                        val result = response.errorBody()!!.string()
                        checkTokenExpired(context, result, response.code())
                    }
                }

            }
        }catch (e: IOException){
            // Only I/O failures from execute() land here; HTTP error replies are handled in the
            // branch above.
            mDataLoadedLiveData.postValue(DataLoadState.FAILED)
        }

    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, CourseByCategory>) {
        mDataLoadedLiveData.postValue(DataLoadState.LOADING)
        api.getCoursesByCertificateCategory(id,"Bearer $token").enqueue(object : Callback<CoursesByCategory>{
            override fun onFailure(call: Call<CoursesByCategory>, t: Throwable) {
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
            }

            override fun onResponse(
                call: Call<CoursesByCategory>,
                response: Response<CoursesByCategory>
            ) {

                // The first true branch wins. A success delivers the page, 500 and 429 are only
                // logged, and any other error reply with a body goes to checkTokenExpired.
                when {
                    response.isSuccessful -> {
                        val courses: List<CourseByCategory>? = response.body()?.data
                        // For example, a load with key 3 names 4 as the next key.
                        callback.onResult(courses!!, params.key + 1)
                        mDataLoadedLiveData.postValue(DataLoadState.LOADED)

                    }
                    response.raw().code() == 500 -> {
                        Log.d("Server response ", " is failed.")
                    }
                    response.raw().code() == 429 -> {
                        Log.d("Server response ", " is failed.")
                    }
                    response.errorBody() != null -> {
                        val result = response.errorBody()!!.string()
                        checkTokenExpired(context, result, response.code())
                    }
                }
            }
        })
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, CourseByCategory>) {
        // we wont implement this part
        TODO("not implemented")
    }

}
