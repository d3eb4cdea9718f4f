/*
 * Holds the fields of a registration reply as Gson maps them from JSON, one property per
 * snake_case key.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable val, so a key missing from the JSON stays null and no field can be
 * reassigned after parsing.
 */
class Register(
    @SerializedName("name")
    @Expose
    val name: String?,
    @SerializedName("email")
    @Expose
    val email: String?,
    @SerializedName("provider")
    @Expose
    val provider: String?,
    @SerializedName("updated_at")
    @Expose
    val updatedAt: String?,
    @SerializedName("created_at")
    @Expose
    val createdAt: String?,
    @SerializedName("id")
    @Expose
    val id: Int?,
    @SerializedName("token")
    @Expose
    val token: String?
)
