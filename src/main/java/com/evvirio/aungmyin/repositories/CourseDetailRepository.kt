/*
 * Declares one course's details and its load state, each exposed as LiveData.
 */
package com.evvirio.aungmyin.repositories

import androidx.lifecycle.LiveData

import com.evvirio.aungmyin.viewobjects.CourseDetail
import com.evvirio.aungmyin.viewobjects.DataLoadState

interface CourseDetailRepository {
    fun getCourseDetails(): LiveData<CourseDetail>
    fun getDataLoadState(): LiveData<DataLoadState>
}
