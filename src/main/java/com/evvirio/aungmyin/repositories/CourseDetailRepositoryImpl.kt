/*
 * Fetches one course's details asynchronously through ELearningApi and returns a LiveData that is
 * filled when the response arrives. Success sets the details and LOADED. Failures post FAILED to
 * mDataLoadedLiveData, after non-500, non-429 error bodies go to checkTokenExpired.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.viewobjects.CourseDetail
import com.evvirio.aungmyin.viewobjects.DataLoadState

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CourseDetailRepositoryImpl(
    val id: String, val token:String ,val context: Context):CourseDetailRepository {
    /**
     * Callers observe this directly, and it holds no value until the first response or failure.
     */
    var mDataLoadedLiveData = MutableLiveData<DataLoadState>()
    override fun getCourseDetails(): LiveData<CourseDetail> {
        val api = ELearningApi.create(context)
        // The token is passed exactly as given, with no Bearer prefix added here.
        val call = api.getCourseDetail(id,token)
        val data = MutableLiveData<CourseDetail>()
        call.enqueue(object: Callback<CourseDetail> {
            override fun onFailure(call: Call<CourseDetail>, t: Throwable) {
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
            }
            override fun onResponse(call: Call<CourseDetail>, response: Response<CourseDetail>) {
                System.out.println("Response Failed:::" + response.errorBody())
                if (response.isSuccessful) {
                    // setValue works here because Retrofit on Android runs enqueue callbacks on
                    // the main thread.
                    data.value=response.body()
                    mDataLoadedLiveData.value=DataLoadState.LOADED
                }

                else {
                    if (response.raw().code()==500) {

                        Log.d("Server response ", " is failed.")
                    }
                    else if (response.raw().code()==429) {

                        Log.d("Server response ", " is failed.")
                    }
                    else {
                        if(response.errorBody()!=null) {
                            val errorResponse = response.errorBody()!!.string()

                            checkTokenExpired(context, errorResponse, response.code())

                        }
                    }
                    // Posted for every unsuccessful status, whichever branch above ran.
                    mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                }
            }
        })
        // Returned empty right away, and observers get a value only on success.
        return data
    }
    override fun getDataLoadState(): LiveData<DataLoadState> {
        TODO("not implemented")
    }
}
