/*
 * Loads the favorite course list for the paging library and reports how each load is going through
 * a LiveData. loadInitial runs a blocking Retrofit call, and loadAfter sends the same favorites
 * request asynchronously. The request takes no argument other than a Bearer header built from
 * token. Status moves from LOADING to LOADED on success, or to FAILED on network errors and on
 * some server errors.
 */
package com.lanlatec.android.unsplashphotos.pagingwithnetwork

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.viewobjects.CommonFavorite
import com.evvirio.aungmyin.viewobjects.CommonFavorites
import com.evvirio.aungmyin.viewobjects.DataLoadState

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FavCourseDataSource(
    private val context: Context,
    private val token: String,
    private val api: ELearningApi
) : PageKeyedDataSource<Int, CommonFavorite>() {
    /**
     * Holds the load status for this source only. A factory's sourceLiveData lets observers switch
     * to the status of each newer source.
     */
    val mDataLoadedLiveData = MutableLiveData<DataLoadState>()

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, CommonFavorite>
    ) {
        mDataLoadedLiveData.postValue(DataLoadState.LOADING)

        val call = api.getFavoriteCourseList("Bearer $token")
        try {
            // Runs on the calling thread and blocks until an answer arrives. Network trouble
            // throws IOException and ends in the catch below.
            val response = call.execute()
            if (response.isSuccessful) {
                mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                val commonFavorites = response.body()!!
                // The whole favorites list is delivered as the first page, with no adjacent keys.
                callback.onResult(commonFavorites.data!!, null, null)

            } else if (response.raw().code() == 500) {

                Log.d("Server response::", "failed")
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
            } else if (response.errorBody() != null) {
                // This load has no separate 429 branch, so a 429 that carries an error body
                // reaches checkTokenExpired here along with other failing codes.
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                // The error body can be read only once, and its text is passed on together with
                // the response code.
                val error = response.errorBody()!!.string()
                checkTokenExpired(context, error, response.code())
            }
        } catch (e: IOException) {

            mDataLoadedLiveData.postValue(DataLoadState.FAILED)
        }
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, CommonFavorite>
    ) {
        mDataLoadedLiveData.postValue(DataLoadState.LOADING)
        // Returns at once, and the callback below runs later with either an answer or a failure.
        api.getFavoriteCourseList("Bearer $token")
            .enqueue(object : Callback<CommonFavorites> {
                override fun onFailure(call: Call<CommonFavorites>, t: Throwable) {

                    // Reached on network failure or when the request cannot be made. Any non-2xx
                    // answer goes to onResponse instead.
                    mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                }

                override fun onResponse(call: Call<CommonFavorites>, response: Response<CommonFavorites>) {
                    if (response.isSuccessful) {

                        val commonFavorites = response.body()!!
                        // The next key is the incoming key plus one, so key 3 gives 4.
                        callback.onResult(commonFavorites.data!!, params.key + 1)
                        mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                    } else if (response.raw().code() == 500) {
                        Log.d("Server response ", " is failed.")



                    } else if (response.raw().code() == 429) {
                        Log.d("Server response ", " is failed.")
                    } else if (response.errorBody() != null) {
                        val error = response.errorBody()!!.string()
                        // Failing codes other than 500 and 429 pass their error text and code to
                        // checkTokenExpired.
                        checkTokenExpired(context, error, response.code())
                    }
                }

            })
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, CommonFavorite>
    ) {
        TODO("not implemented")
    }

}
