/*
 * Supplies categories to a paged list. The initial load is answered from the Pref cache when it
 * holds a non-empty list; otherwise the categories are fetched with the saved bearer token and
 * written to that cache. Progress goes to mDataLoadedLiveData as LOADING, LOADED or FAILED, but a
 * cache hit posts nothing. The initial fetch blocks with execute(), while loadAfter enqueues an
 * asynchronous request. A 500 is only logged, and other error bodies go to checkTokenExpired.
 */
package com.evvirio.aungmyin.pagingwithnetwork

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.viewobjects.Categories
import com.evvirio.aungmyin.viewobjects.Category
import com.evvirio.aungmyin.viewobjects.DataLoadState

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoryDataSource (private val api: ELearningApi,val context:Context) : PageKeyedDataSource<Int, Category>() {
    val mDataLoadedLiveData : MutableLiveData<DataLoadState> = MutableLiveData()
    /**
     * Read once when the source is built, so a token saved later is seen only by a new instance.
     */
    val token = Pref(context).getToken()

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, Category>) {
        // Serve cached categories when present, otherwise fetch and cache them
        if (Pref(context).getCategory() != null && Pref(context).getCategory()!!.isNotEmpty())
            // Cached data is delivered with null keys on both sides, the same as the network
            // result below.
            callback.onResult(Pref(context).getCategory()!!,null,null)
        else
        {
            mDataLoadedLiveData.postValue(DataLoadState.LOADING)
            val loadInitialObj = api.getCategories("Bearer ${token }")

            try {
                val result = loadInitialObj.execute()

                if (result.isSuccessful)
                {
                    mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                    // The list is cached before it is delivered, so a later loadInitial finds it
                    // through Pref and skips the request.
                    Pref(context).categoriesList(result.body()?.data!!)

                    callback.onResult(result.body()?.data!!, null, null)
                }else{
                    mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                    // A 500 is only logged; any other failure passes its error body text and
                    // status code to checkTokenExpired.
                    if (result.raw().code()==500){
                        Log.d("Server response::",  "failed")
                    }else {

                        if (result.errorBody() != null) {
                            val error = result.errorBody()!!.string()
                            val code = result.code()
                            checkTokenExpired(context, error, code)
                        }
                    }
                }
            }catch (e: IOException) {
                // Covers network errors and a failed read of the error body.
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)

            }
        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Category>) {
        mDataLoadedLiveData.postValue(DataLoadState.LOADING)

        api.getCategories("Bearer ${token }").enqueue(object : Callback<Categories> {
            override fun onFailure(call: Call<Categories>, t: Throwable) {
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)

            }

            override fun onResponse(call: Call<Categories>, response: Response<Categories>) {
                if (response.isSuccessful)
                {
                    // The next key is params.key + 1, so key 4 yields 5.
                    callback.onResult(response.body()?.data!!, params.key + 1)
                    mDataLoadedLiveData.postValue(DataLoadState.LOADED)

                }else
                {
                    if (response.raw().code()==500){
                        Log.d("Server response ",  " is failed.")
                    }  else if (response.raw().code()==429){
                        Log.d("Server response ",  " is failed.")
                    }else {
                        if (response.errorBody() != null) {
                            val error = response.errorBody()!!.string()
                            val code = response.code()
                            checkTokenExpired(context, error, code)

                        }
                    }
                }
            }

        })
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Category>) {
    }
}
