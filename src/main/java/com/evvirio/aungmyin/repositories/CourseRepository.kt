/*
 * Declares courses for a category id and token as a paged LiveData list, plus a LiveData that
 * reports load progress.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

import com.evvirio.aungmyin.viewobjects.CourseByCategory
import com.evvirio.aungmyin.viewobjects.DataLoadState

interface CourseRepository {
    fun getCourses(id: String, token: String ,context: Context): LiveData<PagedList<CourseByCategory>>
    fun getDataLoadState(): LiveData<DataLoadState>
}
