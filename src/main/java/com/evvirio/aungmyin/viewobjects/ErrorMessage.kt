/*
 * Gson reads the JSON error field into a nullable string.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ErrorMessage(
        @SerializedName("error")
        @Expose
        val error: String?
)
