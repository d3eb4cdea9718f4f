/*
 * Paging metadata read by Gson; lastPage is null when the reply has no "last_page" value.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Meta(
        @Expose
        @SerializedName("last_page")
        var lastPage: Int? = null
)
