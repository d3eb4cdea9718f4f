package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One page of comments. data is a val so callers can smart-cast it after a null check.
 */
data class CommentListModel(
    @Expose
    @SerializedName("data")
    val data: List<Data>? = null
) {

    data class Data(
        @Expose
        @SerializedName("id")
        var id: Int? = null,
        @Expose
        @SerializedName("user_id")
        var userId: Int? = null,
        @Expose
        @SerializedName("user_name")
        var userName: String? = null,
        @Expose
        @SerializedName("user_profile_image")
        var userProfileImage: String? = null,
        @Expose
        @SerializedName("comment")
        var comment: String? = null,
        @Expose
        @SerializedName("created_at")
        var createdAt: CreatedAt? = null,
        @Expose
        @SerializedName("updated_at")
        var updatedAt: CreatedAt? = null,
        @Expose
        @SerializedName("admin_reply")
        var adminReply: List<AdminReply>? = null,

        // Set only on the placeholder row shown while the next page loads.
        val isLoadingView: Boolean = false
    ) {

        fun isEmptyUserName(): Boolean = userName.isNullOrEmpty()

        data class AdminReply(
            @Expose
            @SerializedName("reply")
            var reply: String? = null
        )

        data class CreatedAt(
            @Expose
            @SerializedName("date")
            var date: String? = null
        )
    }

    /**
     * The "links" object of a paged reply; no field of it is read.
     */
    class Links
}
