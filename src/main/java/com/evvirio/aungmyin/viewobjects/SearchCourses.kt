/*
 * Wraps a search response whose data array Gson reads into SearchCourse items.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SearchCourses (
    @Expose
    @SerializedName("data")
    val data: List<SearchCourse>
)
