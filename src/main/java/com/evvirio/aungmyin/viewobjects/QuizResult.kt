/*
 * Gson response with a message, a result read from the JSON key "data" and a certificate, all
 * nullable strings defaulting to null.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QuizResult (
        @SerializedName("message")
        @Expose
        val message:String? = null,

        @SerializedName("data")
        @Expose
        val result:String? = null,
        @SerializedName("certificate")
        @Expose
        val certificate:String? = null
) : Serializable
