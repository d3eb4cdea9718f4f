/*
 * Holds one trainer as Gson reads it from JSON. Every field is nullable and defaults to null, so a
 * key missing from the reply stays null. Serializable lets the object be put in an Intent extra.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Trainer(
    @Expose
    @SerializedName("image")
    var image: String? = null,
    @Expose
    @SerializedName("name")
    var name: String? = null,
    @Expose
    @SerializedName("name_mm")
    var name_mm: String? = null,
    @Expose
    @SerializedName("position")
    var position: String? = null,
    @Expose
    @SerializedName("bio")
    var bio: String? = null,
    @Expose
    @SerializedName("bio_mm")
    var bio_mm: String? = null,
    @Expose
    @SerializedName("skill")
    var skill: String? = null
) : Serializable
