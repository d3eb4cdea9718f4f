/*
 * Gson model of the reply whose "data" array holds Category entries.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Categories(
        @Expose
        @SerializedName("data")
        val data: MutableList<Category>
)
