/*
 * Defines fetching of recommended courses with a token, a Context and a caller-supplied
 * MutableLiveData<Boolean> named expire. Load progress is exposed separately as a DataLoadState
 * LiveData.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.RecommendedCourse

interface RecommendedCourseRepository{

    fun getRecommendedCourses(token:String, context:Context, expire:MutableLiveData<Boolean>):LiveData<List<RecommendedCourse>>
    fun getDataLoadState():LiveData<DataLoadState>
}
