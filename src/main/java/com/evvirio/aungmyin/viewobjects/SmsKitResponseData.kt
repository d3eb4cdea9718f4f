/*
 * Models a JSON reply that groups application and phone objects with an error flag, a hash, a
 * token and two integer times.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null; the JSON key phone fills phoneNo, so renaming either side
 * breaks the mapping.
 */
data class SmsKitResponseData(
        @Expose
        @SerializedName("application")
        var application: Application? = null,
        @Expose
        @SerializedName("created_at")
        var createdAt: Int? = null,
        @Expose
        @SerializedName("error")
        var error: Boolean? = null,
        @Expose
        @SerializedName("phone")
        var phoneNo: PhoneNo? = null,

        @Expose
        @SerializedName("expire_time")
        var expireTime: Int? = null,
        @Expose
        @SerializedName("hash")
        var hash: String? = null,
        @Expose
        @SerializedName("token")
        var token: String? = null
)
