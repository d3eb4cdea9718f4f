/*
 * Holds one course hit from a search response, mapped by Gson from its JSON keys.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The JSON key photo fills image and trainers fills trainer; every field is nullable with a null
 * default.
 */
data class SearchCourse (
    @Expose
    @SerializedName("id")
    var id: Int? = null,

    @Expose
    @SerializedName("photo")
    var image: String? = null,

    @Expose
    @SerializedName("name")
    var name: String?  = null,

    @Expose
    @SerializedName("name_mm")
    var nameMm: String? = null,

    @Expose
    @SerializedName("type")
    var type: Int? = null,

    @Expose
    @SerializedName("trainers")
    var trainer: List<Trainer>? = null

): Serializable
