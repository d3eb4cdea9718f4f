/*
 * Requests the paged free-course list with the token once at construction and keeps it together
 * with the repository's load state. Both getters return those stored LiveData objects, so repeated
 * calls never start a new request.
 */
package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList

import com.evvirio.aungmyin.repositories.FreeCourseRepositoryImpl
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.FreeCourse

class FreeCourseViewModel(token: String, context: Context) : ViewModel() {

    private val freeCourseList: LiveData<PagedList<FreeCourse>>
    private val loadStates: LiveData<DataLoadState>

    init {
        freeCourseList = FreeCourseRepositoryImpl.getFreeCourses(token, context)
        loadStates = FreeCourseRepositoryImpl.getDataLoadState()
    }

    fun getFreeCourses(): LiveData<PagedList<FreeCourse>> = freeCourseList

    fun getDataLoadStates(): LiveData<DataLoadState> = loadStates

}
