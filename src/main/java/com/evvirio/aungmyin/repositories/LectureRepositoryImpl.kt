/*
 * Fetches the lecture list for a token through an asynchronous Retrofit call and exposes it as
 * LiveData, with a load-state LiveData shared on the singleton. getLectures returns an empty
 * MutableLiveData at once. The callback fills it later and sets mDataLoadedLiveData to LOADED, or
 * to FAILED when the HTTP response is not successful.
 */
package com.evvirio.aungmyin.repositories

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.Lecture
import com.evvirio.aungmyin.viewobjects.Lectures

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object LectureRepositoryImpl:LectureRepository{

    /**
     * There is one instance for every getLectures call, so each response overwrites the state left
     * by the previous one.
     */
    var mDataLoadedLiveData = MutableLiveData<DataLoadState>()

    override fun getDataLoadState(): LiveData<DataLoadState> {
        TODO("not implemented")
    }

    override fun getLectures(token:String): LiveData<List<Lecture>> {

        val lectures = ELearningApi.create().getLectures(token)

            val data = MutableLiveData<List<Lecture>>()

            // enqueue runs the request off the calling thread. Retrofit on Android delivers the
            // callbacks on the main thread, which lets onResponse assign value directly.
            lectures.enqueue(object : Callback<Lectures> {
                override fun onFailure(call: Call<Lectures>, t: Throwable) {
                    TODO("not implemented")
                }


                override fun onResponse(call: Call<Lectures>, response: Response<Lectures>) {

                    println("Response Failed:::"+response.body()?.data.toString())

                    if (response.isSuccessful) {
                        // A successful response with a null body leaves data holding null while
                        // the state still becomes LOADED.
                        data.value = response.body()?.data
                        mDataLoadedLiveData.value = DataLoadState.LOADED
                    } else {
                        // A 500 status only adds a log line. Every non-successful code, 500
                        // included, still ends as FAILED.
                        if (response.raw().code() == 500) {
                            Log.d("Server response ", " is failed.")
                        }
                        mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                    }
                }
            })
            // This returns before the request completes, so observers see no value until
            // onResponse sets one.
            return data

    }
}
