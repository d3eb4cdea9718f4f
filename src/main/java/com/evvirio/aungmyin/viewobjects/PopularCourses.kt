/*
 * Wraps the list of course records found under the JSON data key.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.SerializedName

data class PopularCourses(
    @SerializedName("data")
    val `data`: List<PopularCourse>
)
