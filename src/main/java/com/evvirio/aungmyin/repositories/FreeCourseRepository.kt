/*
 * Declares two ways to obtain FreeCourse items with a token: a plain List and a PagedList. It also
 * declares a DataLoadState stream for tracking loading.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.FreeCourse

interface FreeCourseRepository {
    fun getFreeCourse(context: Context, token: String): LiveData<List<FreeCourse>>

    fun getFreeCourses(token: String, context: Context): LiveData<PagedList<FreeCourse>>

    fun getDataLoadState(): LiveData<DataLoadState>
}
