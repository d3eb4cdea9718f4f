/*
 * Describes one course as Gson reads it from JSON, holding plain text fields beside the ones whose
 * keys end in _mm, plus counts, price, rating and nested lists of Category and Trainer objects.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Each property defaults to null, so Kotlin generates a no-argument constructor that Gson can use,
 * and any absent key leaves null. Serializable lets an instance be passed whole, though the
 * Category and Trainer elements must also be serializable for that to succeed. isFavorited is an
 * Int, not a Boolean, and usdPrice is a String while amount is an Int.
 */
data class RelatedCertiCourse(
    @SerializedName("id")
    @Expose
    var id: Int? = null,
    @SerializedName("image")
    @Expose
    var image: String? = null,
    @SerializedName("name")
    @Expose
    var name: String? = null,
    @SerializedName("name_mm")
    @Expose
    var nameMm: String? = null,
    @SerializedName("description")
    @Expose
    var description: String? = null,
    @SerializedName("description_mm")
    @Expose
    var descriptionMm: String? = null,
    @SerializedName("objective")
    @Expose
    var objective: String? = null,
    @SerializedName("objective_mm")
    @Expose
    var objectiveMm: String? = null,
    @SerializedName("is_favorited")
    @Expose
    var isFavorited: Int? = null,
    @SerializedName("level")
    @Expose
    var level: String? = null,
    @SerializedName("view_count")
    @Expose
    var viewCount: Int? = null,
    @SerializedName("usd_price")
    @Expose
    var usdPrice: String? = null,
    @SerializedName("amount")
    @Expose
    var amount: Int? = null,
    @SerializedName("average_rating")
    @Expose
    var averageRating: Int? = null,
    @SerializedName("rating_user_count")
    @Expose
    var ratingUserCount: Int? = null,
    @SerializedName("category")
    @Expose
    var category: List<Category>? = null,
    @SerializedName("trainer")
    @Expose
    var trainer: List<Trainer>? = null
): Serializable
