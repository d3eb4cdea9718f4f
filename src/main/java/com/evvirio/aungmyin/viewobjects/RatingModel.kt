/*
 * Gson response holding only the "message" key, defaulting to an empty string.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.SerializedName

data class RatingModel (
    @SerializedName("message")
    val message: String? = ""
)
