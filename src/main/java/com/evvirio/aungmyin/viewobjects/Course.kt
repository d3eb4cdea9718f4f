/*
 * Holds a course as Gson reads it from JSON, with nested category, trainer and lecture lists. View
 * count and is_favorited are integers that default to 0.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Course(
    @Expose
    @SerializedName("id")
    var id: Int = 0,
    @Expose
    @SerializedName("image")
    var image: String? = null,
    @Expose
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("name_mm")
    var name_mm: String? = null,
    @Expose
    @SerializedName("description")
    var description: String? = null,
    @Expose
    @SerializedName("objective")
    var objective: String? = null,
    @Expose
    @SerializedName("level")
    var level: String? = null,
    @Expose
    @SerializedName("view_count")
    var viewCount: Int = 0,
    @Expose
    @SerializedName("is_favorited")
    var isFavorited: Int = 0,
    @Expose
    @SerializedName("category")
    var category: List<Category> ?= null,
    @Expose
    @SerializedName("trainer")
    var trainer: List<Trainer>? = null,
    @Expose
    @SerializedName("lectures")
    var lecture: List<Lecture>? = null) : Serializable {
}
