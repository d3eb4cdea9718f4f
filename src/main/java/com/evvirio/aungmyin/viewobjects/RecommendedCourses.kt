/*
 * Wraps the "data" array as a list of RecommendedCourse, declared non-null.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.SerializedName

data class RecommendedCourses(
    @SerializedName("data")
    val data: List<RecommendedCourse>
)
