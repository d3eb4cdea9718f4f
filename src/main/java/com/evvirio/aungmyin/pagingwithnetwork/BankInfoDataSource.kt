/*
 * Loads the bank list for a paged list and reports LOADING, LOADED or FAILED through a LiveData
 * that observers read beside the list. The initial load blocks with execute() on the calling
 * thread. A following page is requested with enqueue() and delivered from the Retrofit callback.
 * On both paths a 500 is only logged, and any other error body goes with its status code to
 * checkTokenExpired.
 */
package com.evvirio.aungmyin.pagingwithnetwork

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.viewobjects.BankInfo
import com.evvirio.aungmyin.viewobjects.BankInfos
import com.evvirio.aungmyin.viewobjects.DataLoadState

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BankInfoDataSource (private val context: Context,private val api:ELearningApi) : PageKeyedDataSource<Int, BankInfo>() {
    /**
     * Status of the current load, written with postValue, which may be called from any thread;
     * loadInitial runs on the paging fetch executor rather than the main thread.
     */
    val mDataLoadedLiveData : MutableLiveData<DataLoadState> = MutableLiveData()

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, BankInfo>) {
        mDataLoadedLiveData.postValue(DataLoadState.LOADING)
        val call = api.getBankInfos()

        try {
            val result = call.execute()

            if (result.isSuccessful)
            {
                mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                // The whole response is delivered as one page with null keys on both sides, which
                // tells the paging library that nothing comes before or after it.
                callback.onResult(result.body()?.data!!, null, null)
            }else{
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                // A 500 is only logged; its error body is left unread and checkTokenExpired is not
                // called.
                if (result.raw().code()==500){
                    Log.d("Server response::",  "failed")
                }else {

                    // The error body is read once into a string, then handed with the status code
                    // to checkTokenExpired.
                    if (result.errorBody() != null) {
                        val error = result.errorBody()!!.string()
                        val code = result.code()
                        checkTokenExpired(context, error, code)

                    }
                }
            }
        }catch (e: IOException) {
            // Reached on a network failure or when reading the error body throws; the status
            // becomes FAILED.
            mDataLoadedLiveData.postValue(DataLoadState.FAILED)

        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, BankInfo>) {
        mDataLoadedLiveData.postValue(DataLoadState.LOADING)

        api.getBankInfos().enqueue(object : Callback<BankInfos> {
            override fun onFailure(call: Call<BankInfos>, t: Throwable) {
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)

            }

            override fun onResponse(call: Call<BankInfos>, response: Response<BankInfos>) {
                if (response.isSuccessful)
                {
                    // The next key is the requested key plus one, so a request for key 2 hands
                    // back 3.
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

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, BankInfo>) {
        TODO("not implemented")
    }
}
