/*
 * Defines paged loading of popular courses from a token and a Context, plus a LiveData that tracks
 * whether that loading succeeds or fails.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.PopularCourse

interface PopularCourseRepository{

    fun getPopularCourses(token:String,context:Context):LiveData<PagedList<PopularCourse>>
    fun getDataLoadState():LiveData<DataLoadState>
}
