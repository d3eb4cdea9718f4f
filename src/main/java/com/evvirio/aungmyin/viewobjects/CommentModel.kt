/*
 * Gson maps a JSON comment record's snake_case keys onto these camelCase properties.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.SerializedName

/**
 * A key missing from the JSON keeps its default here, while an explicit JSON null stays null.
 */
data class CommentModel(
    @SerializedName("certi_course_id")
    val certiCourseId: String? = "",
    @SerializedName("comment")
    val comment: String? = "",
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("id")
    val id: Int? = 0,
    @SerializedName("updated_at")
    val updatedAt: String? = "",
    @SerializedName("user_id")
    val userId: String? = ""
)
