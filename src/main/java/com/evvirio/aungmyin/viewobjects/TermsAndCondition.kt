/*
 * Gson model holding an en and an mm string; it implements Serializable so instances can go
 * through Java serialization.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TermsAndCondition(
    @field:SerializedName("en")
    @field:Expose
    var en: String? = null,

    @field:SerializedName("mm")
    @field:Expose
    var mm: String? = null


) : Serializable
