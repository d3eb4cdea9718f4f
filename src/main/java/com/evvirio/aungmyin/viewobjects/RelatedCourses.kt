/*
 * Wraps a related-course response: the course_id it belongs to and its related_courses list.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RelatedCourses (
    @Expose
    @SerializedName("course_id")
    var courseId : Int? = null,

    @Expose
    @SerializedName("related_courses")
    val data: List<RelatedCourse>? = null
)
