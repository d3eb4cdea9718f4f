/*
 * Wraps the list of Certificate objects found under a response's data key.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Certificates(
        @field:Expose
        @field:SerializedName("data")
        val data: List<Certificate>
)
