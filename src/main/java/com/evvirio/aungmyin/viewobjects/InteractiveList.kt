/*
 * Wraps the JSON "data" array as a mutable list of Interactive items.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * data stays null when the key is absent.
 */
data class InteractiveList (

    @field:SerializedName("data")
    @field:Expose
     var data: MutableList<Interactive>? = null
)
