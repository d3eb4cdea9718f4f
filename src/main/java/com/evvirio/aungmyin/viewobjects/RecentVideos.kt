/*
 * Wraps the "data" JSON array as a nullable list of RecentVideo entries.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RecentVideos(
    @SerializedName("data")
    @Expose
    var data: List<RecentVideo>? = null
)
