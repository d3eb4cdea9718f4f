/*
 * Wraps the single ApplicationData object found under the JSON key data.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AppDataList(
    @SerializedName("data")
    @Expose
    var data: ApplicationData? = null

)
