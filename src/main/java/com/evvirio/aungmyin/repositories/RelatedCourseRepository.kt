/*
 * Declares how callers get paged RelatedCourse items for a course, given a token and Context, and
 * how they observe the loading state.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.RelatedCourse

interface RelatedCourseRepository {


    fun getRelatedCourses(
        token: String,
        context: Context,
        courseId: Int
    ): LiveData<PagedList<RelatedCourse>>

    fun getDataLoadState(): LiveData<DataLoadState>
}
