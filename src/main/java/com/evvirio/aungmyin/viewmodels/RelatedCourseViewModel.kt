/*
 * Holds a paged list of related courses for one course id, plus a load state, both taken from
 * RelatedCourseRepositoryImpl once in init.
 */
package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList

import com.evvirio.aungmyin.repositories.RelatedCourseRepositoryImpl
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.RelatedCourse

class RelatedCourseViewModel(val token:String , context: Context, val courseId: Int) : ViewModel() {

    private val _freeCourses: MutableLiveData<String> = MutableLiveData()
    val relatedCourses: LiveData<PagedList<RelatedCourse>>
    /**
     * Both this and relatedCourses are set only in init, so observers keep the same LiveData for
     * the view model's whole life.
     */
    val dataLoadStates: LiveData<DataLoadState>

    init {

        relatedCourses = RelatedCourseRepositoryImpl.getRelatedCourses(token, context, courseId)
        dataLoadStates = RelatedCourseRepositoryImpl.getDataLoadState()

    }

}
