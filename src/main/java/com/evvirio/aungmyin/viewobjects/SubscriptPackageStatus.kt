/*
 * Reads only the JSON success flag into status, which stays null when absent.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SubscriptPackageStatus (
    @Expose
    @SerializedName("success")
    val status: Boolean? = null
)
