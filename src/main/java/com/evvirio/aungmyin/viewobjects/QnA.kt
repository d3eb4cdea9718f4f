/*
 * Holds one question read from JSON with its text, id, score, certificate course label and list of
 * answers.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every field is nullable with a null default, so a missing key leaves questionId and score null
 * rather than 0.
 */
data class QnA(
    @Expose
    @SerializedName("certificate_course")
    var certificateCourse: String? = null,
    @Expose
    @SerializedName("question_id")
    var questionId: Int? = null,
    @Expose
    @SerializedName("question_text")
    var questionText: String? = null,
    @Expose
    @SerializedName("score")
    var score: Int? = null,
    @Expose
    @SerializedName("answer")
    var answer: List<Answer>? = null
) : Serializable
