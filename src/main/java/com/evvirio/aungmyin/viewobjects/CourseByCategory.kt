/*
 * Holds one course as Gson reads it from JSON, mapping snake_case keys such as view_count to
 * camelCase properties and the singular trainer key to the trainers list. Every field has a
 * default, so a missing key leaves zero or null, and nested pivot, trainer and category data stay
 * null until present.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CourseByCategory(
    @SerializedName("id") @Expose var id: Int = 0,
    @SerializedName("image") @Expose var image: String? = null,
    @SerializedName("name") @Expose var name: String? = null,
    @SerializedName("name_mm") @Expose var name_mm: String? = null,
    @SerializedName("description") @Expose var description: String? = null,
    @SerializedName("objective") @Expose var objective: String? = null,
    @SerializedName("level") @Expose var level: String? = null,
    @SerializedName("view_count") @Expose var viewCount: Int = 0,
    @SerializedName("is_favorited") @Expose var isFavorited: Int = 0,
    @SerializedName("is_premium") @Expose var isPremium: Int = 0,
    @SerializedName("created_at") @Expose var createdAt: String? = null,
    @SerializedName("updated_at") @Expose var updatedAt: String? = null,
    @SerializedName("pivot") @Expose var pivot: Pivot? = null,
    @SerializedName("trainer") @Expose var trainers: List<Trainer>? = null,
    @SerializedName("category") @Expose var category: List<Category>? = null
) : Serializable
