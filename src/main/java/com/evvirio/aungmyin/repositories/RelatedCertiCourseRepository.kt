package com.evvirio.aungmyin.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.RelatedCertiCourse

interface RelatedCertiCourseRepository{

    /**
     * Pages of RelatedCertiCourse for the section identified by sectionId.
     */
    fun getRelatedCertiCourses(token:String, context:Context, sectionId: Int):LiveData<PagedList<RelatedCertiCourse>>

    fun getDataLoadState():LiveData<DataLoadState>

}
