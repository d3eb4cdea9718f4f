/*
 * Models one Serializable blog list entry parsed from JSON, carrying title, category and
 * description text in plain and _mm forms, plus an image. Four flags give null checks on the plain
 * fields and the image.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * isLoadingView has no annotations, so Gson matches it by its own name and skips it when only
 * exposed fields are kept. It defaults to false.
 */
data class BlogItem  (

    @field:Expose
    @field:SerializedName("id")
    var id: Int? = null,

    @field:Expose
    @field:SerializedName("title_en")
    var title: String? = null,

    @field:Expose
    @field:SerializedName("title_mm")
    var titleMm: String? = null,

    @field:Expose
    @field:SerializedName("category_name")
    var categoryName: String? = null,

    @field:Expose
    @field:SerializedName("category_name_mm")
    var categoryNameMm: String? = null,

    @field:Expose
    @field:SerializedName("description_en")
    var description: String? = null,


    @field:Expose
    @field:SerializedName("description_mm")
    var descriptionMm: String? = null,

    @field:Expose
    @field:SerializedName("image")
    var image: String? = null,

    val isLoadingView: Boolean = false


):Serializable{

    /**
     * Like the other flags here, this tests only for null on the plain field; titleMm is never
     * consulted.
     */
    val isNotEmptyTitle: Boolean
        get() = this.title != null

    val isNotEmptyDescription: Boolean
        get() = this.description != null

    val isNotEmptyCategory: Boolean
        get() = this.categoryName != null

    /**
     * True whenever image is non-null, even if the string holds no URL.
     */
    val isNotEmptyImageUrl: Boolean
        get() = this.image != null


}
