/*
 * Gson model that wraps the "data" array of BlogItem entries in a reply.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BlogList(
    @field:Expose
    @field:SerializedName("data")
    var data: List<BlogItem>? = null
)
