/*
 * Holds one FAQ entry read from JSON through Gson, mapping the snake_case keys created_at and
 * updated_at onto camelCase properties.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every property is nullable and defaults to null, so a missing JSON key leaves it null.
 */
data class Faq(
    @Expose
    @SerializedName("id")
    var id: Int? = null,
    @Expose
    @SerializedName("question")
    var question: String? = null,
    @Expose
    @SerializedName("answer")
    var answer: String? = null,
    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null,
    @Expose
    @SerializedName("updated_at")
    var updatedAt: String? = null):Serializable
