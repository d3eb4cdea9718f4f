/*
 * Holds the course_id and category_id pair read from JSON as Longs, and an absent key leaves its
 * id at 0.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Pivot(
    @Expose
    @SerializedName("course_id")
    var courseId: Long = 0,
    @Expose
    @SerializedName("category_id")
    var categoryId: Long = 0
) : Serializable
