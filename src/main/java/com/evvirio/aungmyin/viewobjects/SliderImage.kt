/*
 * Describes one slider entry with an id, a course and an image string, and also holds a data list
 * of further entries of the same type.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable lets instances go through Java serialization.
 */
data class SliderImage(
        @Expose
        @SerializedName("data")
        val data: List<SliderImage>,
        @SerializedName("id")
        val id: Int,
        @SerializedName("course")
        var course: CourseCourse,
        @SerializedName("image")
        var image: String
): Serializable
