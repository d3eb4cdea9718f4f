/*
 * Holds a message and an error, both typed as non-null strings with no defaults.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SubscriptionModel(
    @Expose
    @SerializedName("message")
    var message: String,

    @Expose
    @SerializedName("error")
    var error: String
)
