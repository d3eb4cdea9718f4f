/*
 * Gson wrapper for a reply whose "data" array holds Lecture items.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Lectures(
    @SerializedName("data")
    @Expose
    var data: List<Lecture>? = null
)
