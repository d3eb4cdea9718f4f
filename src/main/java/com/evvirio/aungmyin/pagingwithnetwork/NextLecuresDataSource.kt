/*
 * Feeds a paged list of the lectures that follow the current lecture in a section, fetching pages
 * from one of two endpoints and reporting progress through a LiveData state. The section, lecture
 * and course ids and the certificate flag are read from Global on every request, so they must be
 * set before the paging library first calls loadInitial. loadInitial runs its call synchronously
 * and hands back key 1. Each loadAfter requests the page after the key it is given and passes that
 * page number on as the next key.
 */
package com.evvirio.aungmyin.pagingwithnetwork

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.Global
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.Lecture
import com.evvirio.aungmyin.viewobjects.Sections

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NextLecuresDataSource(private val context: Context, private val token: String, private val api: ELearningApi) :
        PageKeyedDataSource<Int, Lecture>() {
    /**
     * Observers see LOADING, then LOADED or FAILED; postValue works from any thread, which covers
     * both the blocking call in loadInitial and the Retrofit callback in loadAfter.
     */
    val mDataLoadedLiveData: MutableLiveData<DataLoadState> = MutableLiveData()

    override fun loadInitial(
            params: LoadInitialParams<Int>,
            callback: LoadInitialCallback<Int, Lecture>
    ) {
        mDataLoadedLiveData.postValue(DataLoadState.LOADING)

        // LinkedHashMap keeps the parameters in insertion order: section, lecture, page.
        val map: MutableMap<String, String> = LinkedHashMap()

        map["section_id"] = Global.sectionId
        map["lecture_id"] = Global.lectureId
        map["page"] = 1.toString()

        // Certificate courses use a separate endpoint; both calls take the bearer token, the
        // course id from Global and the same parameter map.
        val data =
                if (Global.isCertificateCourse) {
                    api.callCertificateNextLectureBySection("Bearer " + token, Global.courseId, map)
                } else {
                    api.callNextLectureBySection("Bearer " + token, Global.courseId, map)

                }
        try {
            // execute blocks the current thread until the response arrives; a network or I/O
            // failure lands in the catch below.
            val response = data.execute()

            if (response.isSuccessful) {
                mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                // A null previous key means nothing loads before the first page, and key 1 is what
                // loadAfter receives first.
                callback.onResult(response.body()!!.lectures!!, null,1)
            } else {
                // Status 500 is only logged; any other failure with an error body goes to
                // checkTokenExpired with that body and the status code.
                if (response.raw().code() == 500) {
                    Log.d("Server response::", "failed")
                } else if (response.errorBody() != null) {
                    checkTokenExpired(context, response.errorBody()!!.string(), response.code())
                }
            }
        } catch (e: IOException) {
            mDataLoadedLiveData.postValue(DataLoadState.FAILED)
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Lecture>) {
        TODO("not implemented")
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Lecture>) {
        mDataLoadedLiveData.postValue(DataLoadState.LOADING)

        val map: MutableMap<String, String> = LinkedHashMap()

        map["section_id"] = Global.sectionId
        map["lecture_id"] = Global.lectureId
        // Example: after loadInitial the key is 1, so this asks for page 2 and passes 2 on; the
        // following call asks for page 3.
        map["page"] = (params.key + 1).toString()

        val data =
                if (Global.isCertificateCourse) {
                    api.callCertificateNextLectureBySection("Bearer " + token, Global.courseId, map)
                } else {
                    api.callNextLectureBySection("Bearer " + token, Global.courseId, map)

                }

        // enqueue returns at once; the result arrives later in one of the callbacks below.
        data.enqueue(object : Callback<Sections> {

            override fun onFailure(call: Call<Sections>, t: Throwable) {
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
            }

            override fun onResponse(call: Call<Sections>, response: Response<Sections>) {
                if (response.isSuccessful) {
                    // The lectures are delivered before LOADED is posted, with the requested page
                    // number as the next key.
                    callback.onResult(response.body()!!.lectures!!, params.key + 1)
                    mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                } else {
                    if (response.raw().code() == 500) {
                        Log.d("Server response ", " is failed.")
                    } else if (response.raw().code() == 429) {
                        Log.d("Server response ", " is failed.")
                    } else if (response.errorBody() != null) {
                        checkTokenExpired(context, response.errorBody()!!.string(), response.code())
                    }
                }
            }

        })
    }
}
