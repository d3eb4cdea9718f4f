/*
 * Gson wrapper that reads a single TermsAndCondition object from the JSON key data.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TermsAndConditions(
    @field:SerializedName("data")
    @field:Expose
    var data: TermsAndCondition? = null

)
