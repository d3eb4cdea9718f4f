/*
 * Holds a user account record that Gson maps to and from JSON. It covers identity, contact
 * details, role, sign-in provider, an end date, device details, timestamps and a token. Each
 * property is nullable and defaults to null, so a response that omits a key leaves that property
 * null instead of failing.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GoogleLogin(

    @field:Expose
    @field:SerializedName("id")
    var id: Int? = null,

    @field:Expose
    @field:SerializedName("usertype_id")
    var loginType: Int? = null,

    @field:Expose
    @field:SerializedName("user_code")
    var userCode: String? = null,

    @field:Expose
    @field:SerializedName("avatar")
    var avatar: String? = null,

    @field:Expose
    @field:SerializedName("name")
    var name: String? = null,

    @field:Expose
    @field:SerializedName("email")
    var email: String? = null,

    @field:Expose
    @field:SerializedName("user_email")
    var userEmail: Any? = null,

    @field:Expose
    @field:SerializedName("phone")
    var phone: String? = null,

    @field:Expose
    @field:SerializedName("address")
    var address: String? = null,

    @field:Expose
    @field:SerializedName("role")
    var role: String? = null,

    @field:Expose
    @field:SerializedName("provider")
    var provider: String? = null,

    @field:Expose
    @field:SerializedName("provider_id")
    var providerId: String? = null,

    @field:Expose
    @field:SerializedName("end_date")
    var endDate: Any? = null,

    @field:Expose
    @field:SerializedName("device_count")
    var deviceCount: Int? = null,

    @field:Expose
    @field:SerializedName("device_id")
    var deviceId: String? = null,

    @field:Expose
    @field:SerializedName("device_brand")
    var deviceBrand: String? = null,

    @field:Expose
    @field:SerializedName("device_model")
    var deviceModel: String? = null,


    @field:Expose
    @field:SerializedName("created_at")
    var createdAt: String? = null,

    @field:Expose
    @field:SerializedName("updated_at")
    var updatedAt: String? = null,

    @field:Expose
    @field:SerializedName("token")
    var token: String? = null
)
