/*
 * Feeds certificate categories into a paged list and reports the progress of each request through
 * mDataLoadedLiveData. The initial load blocks on the paging fetch thread with execute() and
 * delivers the response as a single page. loadAfter enqueues the same request and hands the page
 * over in the Retrofit callback. On both paths an unsuccessful response posts FAILED, a 500 is
 * only logged, and any other error body is read and passed with its status code to
 * checkTokenExpired.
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

/**
 * Requests the certificate categories. Unlike CategoryDataSource it never reads or writes the
 * Pref cache, so every initial load goes to the network.
 */
class CertifiateCategoryDataSource (private val api: ELearningApi,val context:Context) :
    PageKeyedDataSource<Int, Category>() {
    val mDataLoadedLiveData : MutableLiveData<DataLoadState> = MutableLiveData()
    /**
     * Bearer token taken from Pref once, at construction, and reused by every request from this
     * instance.
     */
    val token = Pref(context).getToken()

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, Category>
    ) {
                mDataLoadedLiveData.postValue(DataLoadState.LOADING)
                val loadInitialObj = api.getCertificateCategories("Bearer ${token }")

                try {
                    val result = loadInitialObj.execute()

                    if (result.isSuccessful) {
                        mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                        // Both keys are null, so the paging library treats this response as the
                        // full list.
                        callback.onResult(result.body()?.data!!, null, null)



                    } else {
                        mDataLoadedLiveData.postValue(DataLoadState.FAILED)

                        if (result.raw().code() == 500) {
                            Log.d("Server response::", "failed")
                        } else {
                            // The error body is a one-shot stream, so it is read once into a
                            // string before use.
                            if (result.errorBody() != null) {
                                val error = result.errorBody()!!.string()
                                val code = result.code()
                                checkTokenExpired(context, error, code)
                            }
                        }
                    }
                } catch (e: IOException) {
                    // Network failures and an error body that cannot be read both end here as
                    // FAILED.
                    mDataLoadedLiveData.postValue(DataLoadState.FAILED)

                }
            }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Category>) {
        mDataLoadedLiveData.postValue(DataLoadState.LOADING)

        api.getCertificateCategories("Bearer ${token }").enqueue(object : Callback<Categories> {
            override fun onFailure(call: Call<Categories>, t: Throwable) {
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)

            }

            override fun onResponse(call: Call<Categories>, response: Response<Categories>) {
                if (response.isSuccessful)
                {
                    // The next key is params.key + 1, so key 2 gives 3; LOADED is posted after the
                    // delivery.
                    callback.onResult(response.body()?.data!!, params.key + 1)
                    mDataLoadedLiveData.postValue(DataLoadState.LOADED)


                }else
                {
                    // Unlike the same branch in CategoryDataSource, a failed page here also posts
                    // FAILED before the status code is checked.
                    mDataLoadedLiveData.postValue(DataLoadState.FAILED)

                    if (response.raw().code()==500){
                        Log.d("Server response::",  "failed")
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

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, Category>
    ) {
    }
}
