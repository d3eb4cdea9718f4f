/*
 * Holds a video path and an optional error text from JSON.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.SerializedName

data class VideoPathModel (
    @SerializedName("video")
    var video: String,

    @SerializedName("error")
    var error : String?
)
