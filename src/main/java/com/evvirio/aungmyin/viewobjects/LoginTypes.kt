/*
 * Gson wrapper whose "data" array becomes loginTypeList.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoginTypes(
    @SerializedName("data")
    @Expose
    var loginTypeList: List<LoginType>? = null
)
