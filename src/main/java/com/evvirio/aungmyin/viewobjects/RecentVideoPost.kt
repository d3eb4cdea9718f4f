/*
 * Gson response body holding only a nullable "message" string.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RecentVideoPost (
        @SerializedName("message")
        @Expose
        val message: String? = null
)
