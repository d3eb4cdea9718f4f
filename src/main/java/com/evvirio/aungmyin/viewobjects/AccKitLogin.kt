/*
 * Holds one login result parsed by Gson, with each JSON key bound to a property through
 * SerializedName; Expose only matters when Gson is set to skip unannotated fields.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Properties typed Any? take whatever JSON type arrives, so Gson yields a String, Double, Map,
 * List or null for them.
 */
data class AccKitLogin(

    @SerializedName("id")
    @Expose
    val id: Int?,
    @SerializedName("usertype_id")
    @Expose
    var loginType: Int? = null,

    @SerializedName("name")
    @Expose
    val name: Any?,
    @SerializedName("email")
    @Expose
    val email: Any?,
    @SerializedName("phone")
    @Expose
    val phone: String?,
    @SerializedName("role")
    @Expose
    val role: String?,
    @SerializedName("provider")
    @Expose
    val provider: String?,
    @SerializedName("provider_id")
    @Expose
    val providerId: Any?,

    @SerializedName("end_date")
    @Expose
    val endDate: Any?,

    @SerializedName("created_at")
    @Expose
    val createdAt: String?,
    @SerializedName("updated_at")
    @Expose
    val updatedAt: String?,
    @SerializedName("token")
    @Expose
    val token: String?
)
