/*
 * Login reply read by Gson: the user id, the usertype_id kept as loginType, and the token. Each
 * field is null by default.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Login(
    @SerializedName("id")
    @Expose
    var id: Int? = null,
    @SerializedName("usertype_id")
    @Expose
    var loginType: Int? = null,
    @SerializedName("token")
    @Expose
    var token: String? = null
)
