/*
 * Carries an integer status read from JSON, zero by default.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FavoriteStatus(
    @Expose
    @SerializedName("status")
    var status: Int = 0
)
