/*
 * Wraps a JSON reply whose only field, message, stays null when the key is absent.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SendEmailPasswordReset(
    @Expose
    @SerializedName("message")
    val message: String? = null
)
