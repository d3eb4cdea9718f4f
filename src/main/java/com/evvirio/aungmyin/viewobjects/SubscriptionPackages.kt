/*
 * Gson wrapper that reads the package list from the JSON key data; it is null when that key is
 * absent.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SubscriptionPackages(

    @field:SerializedName("data")
    @field:Expose
    val data: List<SubscriptionPackage>? = null
)
