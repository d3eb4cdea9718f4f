/*
 * Pairs a course id with its image string, filled by Gson from JSON.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CourseCourse(
    @SerializedName("id") var id: Int,
    @SerializedName("image") var image: String
): Serializable
