/*
 * Course record parsed by Gson, with nested Category, Trainer and Lecture lists under the
 * "category", "trainer" and "lectures" keys. The id, view count and is_favorited flag are non-null
 * Ints that default to 0.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Because name_mm has no default, Kotlin generates no no-arg constructor for this class, so every
 * caller must pass it.
 */
data class RecommendedCourse(
    @SerializedName("id")
    @Expose
    var id: Int = 0,
    @SerializedName("image")
    @Expose
    var image: String? = null,
    @SerializedName("name")
    @Expose
    var name: String? = null,
    @SerializedName("name_mm")
    @Expose
    var name_mm: String?,
    @SerializedName("description")
    @Expose
    var description: String? = null,
    @SerializedName("objective")
    @Expose
    var objective: String? = null,
    @SerializedName("level")
    @Expose
    var level: String? = null,
    @SerializedName("view_count")
    @Expose
    var viewCount: Int = 0,
    @SerializedName("is_favorited")
    @Expose
    var isFavorited: Int = 0,
    @SerializedName("category")
    @Expose
    var category: List<Category>? = null,
    @SerializedName("trainer")
    @Expose
    var trainer: List<Trainer>? = null,
    @SerializedName("lectures")
    @Expose
    var lecture: List<Lecture>? = null
):Serializable
