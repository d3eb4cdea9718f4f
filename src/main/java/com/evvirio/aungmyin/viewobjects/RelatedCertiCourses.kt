/*
 * Pairs one course id with the RelatedCertiCourse entries Gson reads under related_certi_courses.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Both properties default to null, so a reply lacking either key still parses.
 */
data class RelatedCertiCourses(
    @SerializedName("certi_course_id")
    @Expose
    var certiCourseId: Int? = null,
    @SerializedName("related_certi_courses")
    @Expose
    var relatedCertiCourses: List<RelatedCertiCourse>? = null
)
