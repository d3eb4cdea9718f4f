/*
 * Gson model for one subscription package; each property is null when its JSON key is absent.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Keys differ from property names: month fills packageName, amount fills price, save fills
 * discount_percent, and discount stays untyped as Any.
 */
data class SubscriptionPackage(
    @field:SerializedName("id")
    @field:Expose
    var id: Int? = null,


    @field:SerializedName("month")
    @field:Expose
    var packageName: String? = null,

    @field:SerializedName("amount")
    @field:Expose
    var price: Int? = null,

    @field:SerializedName("discount")
    @field:Expose
    var discount_price: Any? = null,

    @field:SerializedName("save")
    @field:Expose
    var discount_percent: Int? = null

)
