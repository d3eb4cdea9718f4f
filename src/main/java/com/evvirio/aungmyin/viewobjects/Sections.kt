/*
 * Holds one course section read from JSON by Gson: its id, two name fields, its lectures, and the
 * links and meta objects that go with them.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so a missing JSON key leaves it null and callers must check
 * before use.
 */
data class Sections(
        @Expose
        @SerializedName("section_id")
        var sectionId: Int? = null,

        @Expose
        @SerializedName("section_name_en")
        var sectionNameEn: String? = null,
        @Expose
        @SerializedName("section_name_mm")
        var sectionNameMm: String? = null,

        @Expose
        @SerializedName("lectures")
        var lectures: List<Lecture>? = null,
        @Expose
        @SerializedName("links")
        var links: CommentListModel.Links? = null,

        @Expose
        @SerializedName("meta")
        var meta: Meta? = null
)
