/*
 * Holds one bank account record read from JSON, with each field filled from the key in its
 * SerializedName annotation. The class is Serializable, so a whole record can be passed along, for
 * example in an Android Intent extra.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor that Gson can
 * call before setting the fields.
 */
data class BankInfo (
    @field:Expose
    @field:SerializedName("id")
    var id: Int? = null,

    @field:Expose
    @field:SerializedName("image")
    var img: String = "",

    @field:Expose
    @field:SerializedName("name")
    var name: String? = null,

    @field:Expose
    @field:SerializedName("account_name")
    var accountName:String? = null,

    @field:Expose
    @field:SerializedName("account_no")
    var accountNo:String? = null,

    @field:Expose
    @field:SerializedName("phone")
    var phone:String? = null,

    @field:Expose
    @field:SerializedName("keyword")
    var keyword:String? = null,

    @field:Expose
    @field:SerializedName("created_at")
    var createdAt: String? = null,

    @field:Expose
    @field:SerializedName("updated_at")
    var updatedAt: String? = null

): Serializable{

}
