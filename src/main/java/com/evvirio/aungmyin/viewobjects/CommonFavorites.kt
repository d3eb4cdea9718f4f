/*
 * Wraps the CommonFavorite list found under the JSON "data" key; the list stays null when that key
 * is absent.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CommonFavorites(
        @Expose
        @SerializedName("data")
        var data: List<CommonFavorite>? = null) : Serializable
