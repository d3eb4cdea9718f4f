/*
 * Unwraps the JSON "data" array into a list of BankInfo records.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BankInfos (
    @field:Expose
    @field:SerializedName("data")
    var data:List<BankInfo>? = null
) {
}
