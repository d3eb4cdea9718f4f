/*
 * Holds the paged courses of one category, fetched with the token through CourseRepositoryImpl at
 * construction. It also keeps the repository's load state and exposes it through a getter.
 */
package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList

import com.evvirio.aungmyin.repositories.CourseRepositoryImpl
import com.evvirio.aungmyin.viewobjects.CourseByCategory
import com.evvirio.aungmyin.viewobjects.DataLoadState

class CourseViewModel(categoryId: String, token: String, context: Context) : ViewModel() {

    val courses: LiveData<PagedList<CourseByCategory>>
    private val loadState: LiveData<DataLoadState>

    init {
        courses = CourseRepositoryImpl.getCourses(categoryId, token, context)
        // This is taken after getCourses, from the repository rather than from the list itself.
        loadState = CourseRepositoryImpl.getDataLoadState()
    }

    fun getDataLoadState(): LiveData<DataLoadState> = loadState

}
