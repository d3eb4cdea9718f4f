/*
 * One entry of the login type list read by Gson: an id, English and Myanmar names, and an image.
 * isSelected comes from the "selected" key, defaults to false and is a var that can be changed
 * after parsing.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoginType(
    @SerializedName("id")
    @Expose
    var id: Int? = null,
    @SerializedName("name_en")
    @Expose
    var nameEn: String? = null,
    @SerializedName("name_mm")
    @Expose
    var nameMm: String? = null,
    @SerializedName("image")
    @Expose
    var image: String? = null,
    @SerializedName("selected")
    @Expose
    var isSelected: Boolean = false
)
