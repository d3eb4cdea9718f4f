/*
 * Groups lectures into a section, named under section_name_en and section_name_mm.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * id is nullable yet defaults to 0, so it is null only when the JSON sends null.
 */
data class Section(
    @Expose
    @SerializedName("id")
    var id: Int? = 0,

    @Expose
    @SerializedName("section_name_en")
    var nameEn: String? = null,

    @Expose
    @SerializedName("section_name_mm")
    var nameMm: String? = null,

    @Expose
    @SerializedName("lectures")
    var lectures: List<Lecture>? = null
)
