/*
 * Carries a coupon-code reply's msg and msg_mm text; each stays null if its key is missing.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CouponCodeResponse(
        @Expose
        @SerializedName("msg")
        var msg: String? = null,
        @Expose
        @SerializedName("msg_mm")
        var msgMm: String? = null
)
