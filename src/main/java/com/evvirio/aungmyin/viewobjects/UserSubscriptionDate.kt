/*
 * Holds the subscription date sent inside a user profile: a date string plus timezone type and
 * name, all nullable.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserSubscriptionDate(
    @SerializedName("date")
    @Expose
    var date: String? = null,

    @SerializedName("timezone_type")
    @Expose
    var timezoneType: Int? = null,

    @SerializedName("timezone")
    @Expose
    var timezone: String? = null

) : Serializable
