/*
 * Holds a user's account profile as parsed from JSON by Gson, using each @SerializedName key (for
 * example "usertype_id" fills loginType). Because it and its nested UserSubscriptionDate implement
 * Serializable, the whole object can be written through Java serialization. Every property is
 * mutable and nullable.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * packageExpire and providerId are typed Any?, so Gson fills them with whatever JSON type arrives.
 * subscriptionMonth has no default, so Kotlin callers must always pass it.
 */
data class UserProfile (

    @SerializedName("id")
    @Expose
    var id: Int? = null,

    @SerializedName("usertype_id")
    @Expose
    var loginType: Int? = null,

    @SerializedName("user_code")
    @Expose
    var userCode: String? = null,

    @SerializedName("avatar")
    @Expose
    var avatar: String? = null,

    @SerializedName("name")
    @Expose
    var name: String? = null,

    @SerializedName("email")
    @Expose
    var email: String? = null,

    @SerializedName("phone")
    @Expose
    var phone: String? = null,

    @SerializedName("address")
    @Expose
    var address: String? = null,

    @SerializedName("package_expire")
    @Expose
    var packageExpire: Any? = null,

    @SerializedName("free_user")
    @Expose
    var freeUser: Int? = null,

    @SerializedName("role")
    @Expose
    var role: String? = null,

    @SerializedName("provider")
    @Expose
    var provider: String? = null,

    @SerializedName("provider-id")
    @Expose
    var providerId: Any? = null,

    @SerializedName("user_package")
    @Expose
    var userPackage: Int? = null,

    @SerializedName("user_subscription_month")
    @Expose
    var subscriptionMonth: String?,

    @SerializedName("user_subscription_date")
    @Expose
    var userSubscriptionDate: UserSubscriptionDate? = null,

    @SerializedName("subscription")
    @Expose
    var subscription: String? = null,

    @SerializedName("code_no")
    @Expose
    var code_no: String? = null

) : Serializable
