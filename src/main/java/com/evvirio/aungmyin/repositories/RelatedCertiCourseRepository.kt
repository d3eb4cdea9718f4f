/*
 * Defines a paged list of RelatedCertiCourse items for one courseId, loaded with the caller's
 * token and Context, plus a LiveData that reports their DataLoadState.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.RelatedCertiCourse

interface RelatedCertiCourseRepository{

    /**
     * Pages of RelatedCertiCourse for the course identified by courseId.
     */
    fun getRelatedCertiCourses(token:String, context:Context, courseId: Int):LiveData<PagedList<RelatedCertiCourse>>

    fun getDataLoadState():LiveData<DataLoadState>

}
