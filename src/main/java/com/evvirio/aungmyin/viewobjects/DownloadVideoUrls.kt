/*
 * Gson reads a list of URL strings from the JSON data field; the list defaults to null.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DownloadVideoUrls(
        @SerializedName("data")
        @Expose
        var videoUrs: List<String>? = null
)
