/*
 * Wraps the category course list from the "data" key, which stays null when that key is absent.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CoursesByCategory (
    @Expose
    @SerializedName( "data")
    var data: List<CourseByCategory>? = null)
