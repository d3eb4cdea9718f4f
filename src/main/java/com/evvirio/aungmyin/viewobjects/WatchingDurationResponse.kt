/*
 * Holds the optional message returned after reporting watching duration.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class WatchingDurationResponse(

    @SerializedName("message")
    @Expose
    val message: String? = null
)
