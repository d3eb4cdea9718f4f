/*
 * Describes one question tied to a video between a start and an end time. The question text comes
 * in two forms, with a list of answers, and Gson maps it from JSON.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. Any key
 * missing from the JSON, answer included, leaves its property null.
 */
data class Interactive (

    @field:Expose
    @field:SerializedName("video_name")
    var videoName: String? = null,

    @field:Expose
    @field:SerializedName("question_id")
    var questionId: Int? = null,

    @field:Expose
    @field:SerializedName("video_id")
    var videoId: Int? = null,

    @field:Expose
    @field:SerializedName("start_time")
    var startTime: Int? = null,

    @field:Expose
    @field:SerializedName("end_time")
    var endTime: Int? = null,

    @field:Expose
    @field:SerializedName("position")
    var position: String? = null,

    @field:Expose
    @field:SerializedName("question_text")
    var questionText: String? = null,

    @field:Expose
    @field:SerializedName("question_text_mm")
    var questionTextMm: String? = null,

    @field:Expose
    @field:SerializedName("answer")
    var answer: List<Answer>? = null
)
