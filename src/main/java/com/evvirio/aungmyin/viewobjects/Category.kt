/*
 * One category as read by Gson: its id, English and Myanmar names, image and list of courses. It
 * is Serializable, so it can be passed as an Intent extra.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Category(
    @Expose
    @SerializedName("id")
    var id: Int = 0,
    @Expose
    @SerializedName("name")
    var name: String? = null,
    @Expose
    @SerializedName("name_mm")
    var name_mm: String? = null,
    @Expose
    @SerializedName("image")
    var image: String? = null,
    @Expose
    @SerializedName("courses")
    var course: List<Course>? = null
) : Serializable
