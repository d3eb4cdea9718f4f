/*
 * Wraps the question list found under the JSON data key, which stays null when that key is absent.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class QnAList(
    @Expose
    @SerializedName("data")
    var data: List<QnA>? = null
) : Serializable
