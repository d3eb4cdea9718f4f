/*
 * Gson reads one video URL from the JSON field named data.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DownloadVideoUrl(
        @SerializedName("data")
        @Expose
        val videoUrl: String
)
