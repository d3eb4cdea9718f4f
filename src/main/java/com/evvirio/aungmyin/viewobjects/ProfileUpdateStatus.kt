/*
 * Holds the nullable success flag read from JSON, which is null when the key is absent.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ProfileUpdateStatus(
    @Expose
    @SerializedName("success")
    val success: Boolean?
)
