/*
 * Carries the KBZPay prepay fields that Gson maps from snake_case JSON keys.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.SerializedName

/**
 * Fields default to empty strings, but an explicit JSON null still makes them null.
 */
data class KBZPayModel(

    @SerializedName("merch_order_id")
    val merchOrderId: String? = "",
    @SerializedName("nonce_str")
    val nonceStr: String? = "",
    @SerializedName("prepay_id")
    val prepayId: String? = "",
    @SerializedName("sign")
    val sign: String? = "",
    @SerializedName("sign_type")
    val signType: String? = "",
    @SerializedName("timestamp")
    val timestamp: String? = ""
)
