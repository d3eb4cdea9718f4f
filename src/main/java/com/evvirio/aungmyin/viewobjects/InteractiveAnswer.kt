/*
 * Holds one answer result read from JSON by Gson: a nullable status flag, message, correct answer
 * and explanation, each as a pair of _en and _mm fields.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class InteractiveAnswer(
    @field:SerializedName("status")
    @field:Expose
     var status: Boolean? = null,

    @field:SerializedName("message_en")
    @field:Expose
     var messageEn: String? = null,

    @field:SerializedName("message_mm")
    @field:Expose
     var messageMm: String? = null,

    @field:SerializedName("correct_answer")
    @field:Expose
     var correctAnswer: String? = null,

    @field:SerializedName("correct_answer_mm")
    @field:Expose
     var correctAnswerMm: String? = null,

    @field:SerializedName("explain_text_en")
    @field:Expose
     var explainTextEn: String? = null,

    @field:SerializedName("explain_text_mm")
    @field:Expose
     var explainTextMm: String? = null
)
