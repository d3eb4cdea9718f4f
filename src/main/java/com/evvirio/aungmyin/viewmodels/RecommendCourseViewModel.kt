/*
 * Builds the recommended-course list and its load state once, in init, from
 * RecommendedCourseRepositoryImpl using the given token and context.
 */
package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evvirio.aungmyin.repositories.RecommendedCourseRepositoryImpl
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.RecommendedCourse

class RecommendCourseViewModel(token: String, context: Context)
    : ViewModel() {

    /**
     * This class never sets this value itself; it is only handed to the repository call in init.
     */
    val expire: MutableLiveData<Boolean> = MutableLiveData();

    val recommendedCourses: LiveData<List<RecommendedCourse>>

    val dataLoadState: LiveData<DataLoadState>

    init {

        recommendedCourses = RecommendedCourseRepositoryImpl.getRecommendedCourses(token,context,expire)
        dataLoadState = RecommendedCourseRepositoryImpl.getDataLoadState()

    }

}
