/*
 * Wraps the list of Faq entries found under the JSON key data.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Faqs(
    @Expose
    @SerializedName("data")
    var data: List<Faq>? = null
)
