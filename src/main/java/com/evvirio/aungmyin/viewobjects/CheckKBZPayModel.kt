/*
 * Gson model of a reply with a success_status flag, which defaults to false, and a msg text.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CheckKBZPayModel(
    @Expose
    @SerializedName("success_status")
    val successStatus: Boolean = false,
    @Expose
    @SerializedName("msg")
    val msg: String? = ""
)
