/*
 * Carries one answer read from JSON by Gson: an id, two text variants, an integer status and an
 * optional image string.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every property is nullable with a null default, and Serializable allows Java serialization of
 * the whole object.
 */
data class Answer(
    @SerializedName("id")
    @Expose
    var id: Int? = null,
    @SerializedName("answer_text")
    @Expose
    var answerText: String? = null,
    @SerializedName("answer_text_mm")
    @Expose
    var answerTextMm: String? = null,
    @SerializedName("answer_status")
    @Expose
    var answerStatus: Int? = null,
    @SerializedName("answer_image")
    @Expose
    var answerImage: String? = null


) : Serializable
