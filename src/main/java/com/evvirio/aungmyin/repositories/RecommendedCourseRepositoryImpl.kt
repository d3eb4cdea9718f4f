/*
 * Serves recommended courses from the copy cached in Pref when that copy is non-empty. Otherwise
 * it fetches them over the network with a Bearer token and caches the result. Both paths report
 * progress on the singleton's shared mDataLoadedLiveData, which getDataLoadState returns as it is.
 * A failed response is logged when its code is 500 or 429; for any other code with an error body,
 * the body text and code go to checkTokenExpired.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.RecommendedCourse
import com.evvirio.aungmyin.viewobjects.RecommendedCourses

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object RecommendedCourseRepositoryImpl:RecommendedCourseRepository{


    /**
     * All callers share this one LiveData, so each request overwrites the state the others
     * observe.
     */
    var mDataLoadedLiveData = MutableLiveData<DataLoadState>()

    override fun getRecommendedCourses(token:String,context:Context, expire: MutableLiveData<Boolean>): LiveData<List<RecommendedCourse>> {


        val recommeListData = MutableLiveData<List<RecommendedCourse>>()

        // A null or empty cached list counts as no cache and sends the request instead.
        if (Pref(context).recomCourse!=null && !Pref(context).recomCourse!!.isEmpty()){
            recommeListData.postValue(Pref(context).recomCourse)
            mDataLoadedLiveData.postValue(DataLoadState.LOADED)

        }
        else {
            val elearningApi = ELearningApi.create(context)
            // The "Bearer " prefix is added here, so token must be passed without it.
            elearningApi.getRecommendedCourses("Bearer $token").enqueue(object : Callback<RecommendedCourses> {
                override fun onFailure(call: Call<RecommendedCourses>, t: Throwable) {
                    mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                }

                override fun onResponse(call: Call<RecommendedCourses>, response: Response<RecommendedCourses>) {

                    println("Response Failed:::" + response.errorBody().toString())

                    if (response.isSuccessful) {
                        mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                        recommeListData.setValue(response.body()?.data)

                        val pref = Pref(context)
                        // Once the list is saved, later calls take the cache branch and skip the
                        // network.
                        pref.setRecmmCourse(response.body()!!.data)
                    } else {
                        if (response.raw().code() == 500) {
                            Log.d("Server response::", "failed")
                        }else if (response.raw().code() == 429) {
                            Log.d("Server response ", " is failed.")
                        }
                        else if (response.errorBody() != null) {
                            // string() consumes the error body, so it can be read only once.
                            val errorMessage = response.errorBody()!!.string()
                            checkTokenExpired(context, errorMessage, response.code())
                        }
                        mDataLoadedLiveData.postValue(DataLoadState.FAILED)

                    }
                }
            })

        }

        // This is returned at once and filled later, either by the cache postValue or by the
        // callback.
        return recommeListData

    }

    override fun getDataLoadState(): LiveData<DataLoadState> {
        return mDataLoadedLiveData
    }
}
