/*
 * Loads Certificate items for the paging library from the API's certificate list, sending the
 * token as a Bearer header. loadInitial runs the call synchronously on the thread the paging
 * library gives it, while loadAfter enqueues it and handles the result in Retrofit's callback.
 * Both report progress through mDataLoadedLiveData. When a failed response carries an error body,
 * that body's text goes to checkTokenExpired with the HTTP code.
 */
package com.evvirio.aungmyin.pagingwithnetwork

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.viewobjects.Certificate
import com.evvirio.aungmyin.viewobjects.Certificates
import com.evvirio.aungmyin.viewobjects.DataLoadState

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CertificateDataSource(
    private val context: Context,
    private val token: String,
    private val api: ELearningApi) : PageKeyedDataSource<Int, Certificate>() {
    /**
     * Holds the latest DataLoadState. postValue is used because the loads run off the main thread,
     * and rapid posts may coalesce, so observers can see only the last state.
     */
    val mDataLoadedLiveData = MutableLiveData<DataLoadState>()

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, Certificate>
    ) {
        mDataLoadedLiveData.postValue(DataLoadState.LOADING)

        val call = api.getCertificateList("Bearer $token")
        try {
            val certificateResponse = call.execute()
            if (certificateResponse.isSuccessful) {
                mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                // The whole list arrives in one response, so both keys passed to onResult are
                // null, which tells the paging library there is no page before or after it; a
                // successful response with a null body throws NullPointerException here.
                callback.onResult(certificateResponse.body()?.data ?: throw NullPointerException(), null, null)

            } else if (certificateResponse.raw().code() == 500) {
                Log.d("Server response::", "failed")
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
            } else if (certificateResponse.errorBody() != null) {
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                // The error body can be read only once, so its text is taken here and passed to
                // checkTokenExpired together with the status code.
                val error = certificateResponse.errorBody()!!.string()
                checkTokenExpired(context, error, certificateResponse.code())
            }
        } catch (e: IOException) {
            // Network or read failures surface as IOException and mark the load FAILED without
            // calling the callback.
            mDataLoadedLiveData.postValue(DataLoadState.FAILED)
        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Certificate>) {
        mDataLoadedLiveData.postValue(DataLoadState.LOADING)

        api.getCertificateList("Bearer $token")
            .enqueue(object : Callback<Certificates> {
                override fun onFailure(call: Call<Certificates>, t: Throwable) {
                    mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                }

                override fun onResponse(call: Call<Certificates>, response: Response<Certificates>) {
                    if(response.isSuccessful){
                        callback.onResult(response.body()?.data ?: throw NullPointerException(),params.key+1)
                            mDataLoadedLiveData.postValue(DataLoadState.LOADED)

                    }else if (response.raw().code() == 500) {
                        Log.d("Server response "," is failed.")
                    }else if (response.raw().code() == 429) {
                        Log.d("Server response "," is failed.")
                    }else if(response.errorBody() != null) {
                        val error = response.errorBody()!!.string()


                        checkTokenExpired(context, error, response.code())

                    }
                }

            })

    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, Certificate>
    ) {
        TODO("not implemented")
    }
}
