/*
 * Loads the courses of one category from the server as pages for the paging library, and reports
 * how each load is going through a LiveData that the UI can watch. The paging library calls
 * loadInitial first, which makes a blocking Retrofit call. loadAfter sends the same category
 * request asynchronously. Both loads send id as the category and build a Bearer header from token.
 * Each load posts LOADING, then LOADED on success, and FAILED on network errors and on some server
 * errors.
 */
package com.lanlatec.android.unsplashphotos.pagingwithnetwork

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.viewobjects.CourseByCategory
import com.evvirio.aungmyin.viewobjects.CoursesByCategory
import com.evvirio.aungmyin.viewobjects.DataLoadState

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CourseDataSource(
    private val context: Context,
    private val id: String,
    private val token: String,
    private val api: ELearningApi
) : PageKeyedDataSource<Int, CourseByCategory>() {
    /**
     * Holds the load status for this one source instance. postValue is used because loads run off
     * the main thread, so observers see each change later, on the main thread.
     */
    val mDataLoadedLiveData = MutableLiveData<DataLoadState>()

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, CourseByCategory>
    ) {

        mDataLoadedLiveData.postValue(DataLoadState.LOADING)

        // A new Call is built for each load, because a Retrofit Call can be executed only once.
        val call = api.getCoursesByCategory(id, "Bearer $token")
        try {
            // Blocks the calling thread until the server answers, or throws IOException, which the
            // catch below turns into FAILED.
            val response = call.execute()

            if (response.isSuccessful) {
                mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                val coursesByCategory = response.body()!!
                // The whole data list becomes the first page, with no previous or next key.
                callback.onResult(coursesByCategory.data!!, null, null)

            } else if (response.raw().code() == 500) {
                Log.d("Server response ", " is failed.")
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
            } else if (response.raw().code() == 429) {
                Log.d("Server response::", response.message())
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
            } else if (response.errorBody() != null) {
                // Codes 500 and 429 are matched above, so only other failing codes with an error
                // body get here. For example, a 401 passes its body text and its code to
                // checkTokenExpired.
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                // string() reads and consumes the error body, so the body is read only this once.
                val error = response.errorBody()!!.string()
                checkTokenExpired(context, error, response.code())
            }
        } catch (e: IOException) {
            mDataLoadedLiveData.postValue(DataLoadState.FAILED)
        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, CourseByCategory>) {
        mDataLoadedLiveData.postValue(DataLoadState.LOADING)
        // enqueue returns at once, and the Callback methods below run when Retrofit gets an answer
        // or fails.
        api.getCoursesByCategory(id, "Bearer $token").enqueue(object : Callback<CoursesByCategory> {
            override fun onFailure(call: Call<CoursesByCategory>, t: Throwable) {
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
            }

            override fun onResponse(call: Call<CoursesByCategory>, response: Response<CoursesByCategory>) {
                if (response.isSuccessful) {
                    val coursesByCategory = response.body()!!
                    // The next key is the current key plus one, so key 1 gives 2.
                    callback.onResult(coursesByCategory.data!!, params.key + 1)
                    // LOADED is posted here after onResult, the reverse of the order used in
                    // loadInitial.
                    mDataLoadedLiveData.postValue(DataLoadState.LOADED)

                } else if (response.raw().code() == 500) {
                    Log.d("Server response ", " is failed.")
                } else if (response.raw().code() == 429) {
                    Log.d("Server response::", response.message())
                } else if (response.errorBody() != null) {
                    val error = response.errorBody()!!.string()
                    checkTokenExpired(context, error, response.code())
                }
            }

        })
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, CourseByCategory>) {
        TODO("not implemented")
    }

}
