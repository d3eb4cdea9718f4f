/*
 * Requests the token's paged popular-course list from PopularCourseRepositoryImpl once at
 * construction and stores it with the repository's load state. Both getters hand back these stored
 * objects, so every caller gets the same list and load-state objects.
 */
package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList

import com.evvirio.aungmyin.repositories.PopularCourseRepositoryImpl
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.PopularCourse

class PopularCourseViewModel(token: String, context: Context) : ViewModel() {

    private val popularCourseList: LiveData<PagedList<PopularCourse>>
    private val loadStates: LiveData<DataLoadState>

    init {
        popularCourseList = PopularCourseRepositoryImpl.getPopularCourses(token, context)
        loadStates = PopularCourseRepositoryImpl.getDataLoadState()
    }

    fun getPopularCourses(): LiveData<PagedList<PopularCourse>> = popularCourseList

    fun getDataLoadStates(): LiveData<DataLoadState> = loadStates

}
