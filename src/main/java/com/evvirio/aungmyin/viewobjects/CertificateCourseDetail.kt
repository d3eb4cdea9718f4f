/*
 * Holds one course's details as Gson decodes them from JSON. Name, description and objective each
 * have a parallel field read from a key ending in _mm. The remaining fields carry the level, fee,
 * view count, rating, media counts, nested category, trainer and section lists, and several
 * integer status values.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Property names differ from the JSON keys in places, so the SerializedName values are what must
 * match the server: for example amount fills courseFees, course_lecture fills sections and
 * check_certificate fills hasCertificate. Because id has no default, Kotlin generates no
 * no-argument constructor, and Gson builds the object without running one. A key missing from the
 * JSON therefore leaves sections null rather than emptyList, and leaves other fields null, 0 or
 * 0f. The is_favorited, purchase_course, check_certificate and read_all_status values stay
 * integers, not booleans.
 */
data class CertificateCourseDetail(
    @field:Expose
    @field:SerializedName("id")
    var id: Long,
    @field:Expose
    @field:SerializedName("image")
    var image: String? = null,
    @field:Expose
    @field:SerializedName("landscape_image")
    var landscapeImage: String? = null,
    @field:Expose
    @field:SerializedName("name")
    var name: String? = null,
    @field:Expose
    @field:SerializedName("name_mm")
    var nameMm: String? = null,
    @field:Expose
    @field:SerializedName("description")
    var description: String? = null,
    @field:Expose
    @field:SerializedName("description_mm")
    var descriptionMm: String? = null,
    @field:Expose
    @field:SerializedName("objective")
    var objective: String? = null,
    @field:Expose
    @field:SerializedName("objective_mm")
    var objectiveMm: String? = null,


    @field:Expose
    @field:SerializedName("level")
    var level: String? = null,
    @field:Expose
    @field:SerializedName("amount")
    var courseFees: Int? = null,
    @field:Expose
    @field:SerializedName("view_count")
    var viewCount: Int? = null,
    @field:Expose
    @field:SerializedName("type")
    var courseType: Int? = null,
    @field:Expose
    @field:SerializedName("is_favorited")
    var isFavorited: Int = 0,
    @field:Expose
    @field:SerializedName("average_rating")
    var averageRating: Float = 0f,
    @field:Expose
    @field:SerializedName("rating_user_count")
    var ratingUserCount: Int = 0,
    @field:Expose
    @field:SerializedName("category")
    var category: List<Category>? = null,
    @field:Expose
    @field:SerializedName("trainer")
    var trainer: List<Trainer>? = null,
    @field:Expose
    @field:SerializedName("course_lecture")
    var sections: List<Section>? = emptyList(),
    @field:Expose
    @field:SerializedName("course_lecture_count")
    var lectureCount: Int? = null,
    @field:Expose
    @field:SerializedName("videos_count")
    var videosCount: Int? = null,
    @field:Expose
    @field:SerializedName("audios_count")
    var audiosCount: Int? = null,
    @field:Expose
    @field:SerializedName("files_count")
    var filesCount: Int? = null,

    @field:Expose
    @field:SerializedName("purchase_course")
    var purchaseCourse: Int? = null,
    @field:Expose
    @field:SerializedName("check_certificate")
    var hasCertificate: Int? = null,
    @field:Expose
    @field:SerializedName("read_all_status")
    var readAllLecture: Int? = null
) : Serializable
