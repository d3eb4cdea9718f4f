/*
 * Feeds a list of bought certificate courses from the network into the Paging library and reports
 * each load's progress as LOADING, LOADED or FAILED through a LiveData. loadInitial runs the
 * request synchronously on the paging fetch thread. It hands over the whole list as one page with
 * no neighbouring keys, which ends paging in both directions. loadAfter sends the same request
 * asynchronously and names the next page as the current key plus one. Both requests send the token
 * read at construction as a Bearer header, and error bodies go to checkTokenExpired.
 */
package com.lanlatec.android.unsplashphotos.pagingwithnetwork

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.viewobjects.CertificateCourseDetail
import com.evvirio.aungmyin.viewobjects.CertificateCourses
import com.evvirio.aungmyin.viewobjects.DataLoadState

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BuyCoursesDataSource(private val context: Context, private val api: ELearningApi): PageKeyedDataSource<Int, CertificateCourseDetail>() {


    /**
     * Set with postValue because loads run off the main thread; observers reach this source, and
     * so this field, through the factory's sourceLiveData.
     */
    val mDataLoadedLiveData: MutableLiveData<DataLoadState> = MutableLiveData()
    /**
     * Read once per source, so a changed token is only picked up by a source created afterwards.
     */
    val token = Pref(context).getToken()

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, CertificateCourseDetail>) {

        mDataLoadedLiveData.postValue(DataLoadState.LOADING)

        val call: Call<CertificateCourses> = api.buyCourseList("Bearer $token")

        try{
            // execute() blocks until the reply arrives, and network errors surface as the
            // IOException caught below.
            val response: Response<CertificateCourses> = call.execute()

            if(response.isSuccessful){
                mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                val courses: List<CertificateCourseDetail>? = response.body()?.data
                // A null body or data list makes !! throw, and the IOException catch does not
                // handle that. Null previous and next keys mean the library calls neither
                // loadBefore nor loadAfter for this list.
                callback.onResult(courses!!,null,null)
                
            }else{
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                // Codes 500 and 429 are only logged after the state is set to FAILED. Other errors
                // with a body pass the body text and code to checkTokenExpired.
                when {
                    // The first matching branch wins, so a 500 or 429 reply skips the error-body
                    // branch even when a body is present.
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
        }catch (e: IOException){
            // I/O errors reach FAILED here. HTTP error codes reach it in the branch above.
            mDataLoadedLiveData.postValue(DataLoadState.FAILED)
        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, CertificateCourseDetail>) {

        mDataLoadedLiveData.postValue(DataLoadState.LOADING)

        api.buyCourseList("Bearer $token").enqueue(object : Callback<CertificateCourses> {

            override fun onResponse(
                call: Call<CertificateCourses>,
                response: Response<CertificateCourses>
            ) {

                if (response.isSuccessful) {
                    val courses : List<CertificateCourseDetail>? = response.body()?.data
                    // The key advances by one, so a load with key 2 names 3 as the next page.
                    callback.onResult(courses!!, params.key+1)
                    mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                }else{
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
            }

            override fun onFailure(call: Call<CertificateCourses>, t: Throwable) {

                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
            }
        })
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, CertificateCourseDetail>) {
        // we wont implement this part
        TODO("not implemented")
    }

}
