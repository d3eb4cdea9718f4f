/*
 * Holds the "token" string returned in JSON, exposed as newToken.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserToken(
    @SerializedName("token")
    @Expose
    val newToken: String
)
