/*
 * Holds the user record from a login response read through Gson, with the id, user type, name,
 * contact fields, role, provider details, end date, timestamps and token.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The email, phone and endDate fields are typed Any, so they take whatever JSON value arrives.
 * loginType, read from usertype_id, is the only mutable property and the only one with a default.
 */
class FbLogin(
    @SerializedName("id")
    @Expose
    val id: Int,

    @SerializedName("usertype_id")
    @Expose
    var loginType: Int? = null,

    @SerializedName("name")
    @Expose
    val name: String,

    @SerializedName("email")
    @Expose
    val email: Any,

    @SerializedName("phone")
    @Expose
    val phone: Any,

    @SerializedName("role")
    @Expose
    val role: String,

    @SerializedName("provider")
    @Expose
    val provider: String,

    @SerializedName("provider_id")
    @Expose
    val providerId: String,


    @SerializedName("end_date")
    @Expose
    val endDate: Any,

    @SerializedName("created_at")
    @Expose
    val createdAt: String,

    @SerializedName("updated_at")
    @Expose
    val updatedAt: String,

    @SerializedName("token")
    @Expose
    val token:String
)
