/*
 * Describes one course as Gson parses it from JSON. Each constructor property is tied to a JSON
 * key by @SerializedName, and the nested category, trainer and section lists map onto their own
 * model classes. Because every property has a default, keys missing from the JSON leave that
 * property at zero or null.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Several properties have names that differ from their keys: "usertype_id" fills loginType, "type"
 * fills course_type and "section" fills sections. A property can therefore be renamed without
 * changing parsing, but editing a key string changes which JSON field is read. Flags such as
 * isFavorited and useracceptable are read as Int rather than Boolean, and counts such as
 * lectureCount default to 0.
 */
data class CourseDetail(
    @Expose
    @SerializedName( "id")
    var id: Long = 0,


    @Expose
    @SerializedName( "usertype_id")
    var loginType: Int = 0,

    @Expose
    @SerializedName( "image")
    var image: String? = null,

    @Expose
    @SerializedName( "landscape_image")
    var landscapeImage: String? = null,


    @Expose
    @SerializedName( "name")
    var name: String? = null,

    @Expose
    @SerializedName( "name_mm")
    var name_mm: String? = null,

    @Expose
    @SerializedName( "description")
    var description: String? = null,

    @Expose
    @SerializedName( "description_mm")
    var description_mm: String? = null,

    @Expose
    @SerializedName( "objective")
    var objective: String? = null,

    @Expose
    @SerializedName( "objective_mm")
    var objective_mm: String? = null,

    @Expose
    @SerializedName( "level")
    var level: String? = null,

    @Expose
    @SerializedName( "view_count")
    var viewCount: Int = 0,

    @Expose
    @SerializedName( "type")
    var course_type: Int = 0,

    @Expose
    @SerializedName( "is_favorited")
    var isFavorited: Int = 0,

    @Expose
    @SerializedName( "average_rating")
    var averageRating: Float = 0.0f,

    @Expose
    @SerializedName( "rating_user_count")
    var ratingUserCount: Int = 0,


    @Expose
    @SerializedName( "category")
    var category: List<Category>? = null,


    @Expose
    @SerializedName( "trainer")
    var trainer: List<Trainer>? = null,


    @Expose
    @SerializedName( "section")
    var sections: List<Section>? = null,


    @Expose
    @SerializedName( "lecture_count")
    var lectureCount: Int = 0,


    @Expose
    @SerializedName( "videos_count")
    var videosCount: Int = 0,


    @Expose
    @SerializedName( "audios_count")
    var audiosCount: Int = 0,


    @Expose
    @SerializedName( "files_count")
    var filesCount: Int = 0,


    @Expose
    @SerializedName( "user_acceptable")
    var useracceptable: Int = 0,

    @Expose
    @SerializedName( "lessons")
    var lessons: List<String>? = null)
