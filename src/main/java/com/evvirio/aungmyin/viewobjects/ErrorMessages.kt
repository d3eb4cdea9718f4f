/*
 * Gson reads the JSON errors field as one nullable string, not a list.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ErrorMessages(
        @SerializedName("errors")
        @Expose
        val error: String?
)
