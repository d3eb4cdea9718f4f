/*
 * Holds a paged list of related certi courses for one course id, plus a load state, both taken
 * from RelatedCertiCourseRepositoryImpl once in init.
 */
package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList

import com.evvirio.aungmyin.repositories.RelatedCertiCourseRepositoryImpl
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.RelatedCertiCourse

class RelatedCertiCourseViewModel(val token: String, context: Context, val courseId: Int) : ViewModel() {

    private val _freeCourses: MutableLiveData<String> = MutableLiveData()
    val relatedCertiCourses: LiveData<PagedList<RelatedCertiCourse>>
    /**
     * Both this and relatedCertiCourses are assigned only in init, so observers never need to
     * re-subscribe to a replaced LiveData.
     */
    val dataLoadStates: LiveData<DataLoadState>

    init {

        relatedCertiCourses = RelatedCertiCourseRepositoryImpl.getRelatedCertiCourses(token, context, courseId)
        dataLoadStates = RelatedCertiCourseRepositoryImpl.getDataLoadState()

    }

}
