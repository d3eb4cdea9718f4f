/*
 * Describes one lecture in a section, with sort order, names, durations and media paths;
 * Serializable lets the whole object be serialized by Java.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * pdfPath and isPreview are typed Any?, so Gson stores whatever JSON type arrives, such as a
 * string, a boolean, or a number as Double. isExistDownloadLink reads the "downcheck" key, and id,
 * sectionId and sortId default to 0 rather than null.
 */
data class Lecture(

    @SerializedName("id")
    @Expose
    var id: Int? = 0,

    @SerializedName("section_id")
    @Expose
    var sectionId: Int? = 0,

    @SerializedName("sort_id")
    @Expose
    var sortId: Int? = 0,

    @SerializedName("name")
    @Expose
    var name: String? = null,

    @SerializedName("name_mm")
    @Expose
    var name_mm: String? = null,

    @SerializedName("duration")
    @Expose
    var duration: Int? = null,

    @SerializedName("audio_duration")
    @Expose
    var audioDuration: Int? = null,

    @SerializedName("video_path")
    @Expose
    var videoPath: String? = null,

    @SerializedName("audio_path")
    @Expose
    var audioPath: String? = null,

    @SerializedName("pdf_path")
    @Expose
    var pdfPath: Any? = null,

    @SerializedName("is_preview")
    @Expose
    var isPreview: Any? = null,

    @Expose
    @SerializedName("downcheck")
    var isExistDownloadLink: Int? = null

): Serializable
