/*
 * Wraps the FreeCourse list under JSON key data as a read-only, non-null list.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FreeCourses(
    @Expose
    @SerializedName("data")
    val data: List<FreeCourse>
)
