/*
 * Maps one blog entry's JSON into nullable properties, with plain and _mm variants of the category
 * name and body. Three computed flags report whether certain fields arrived.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Blog(
    @field:Expose
    @field:SerializedName("id")
    var id: Int? = null,

    
    @field:Expose
    @field:SerializedName("category_name")
    var categoryName: String? = null,

    
    @field:Expose
    @field:SerializedName("category_name_mm")
    var categoryNameMm: String? = null,

    @field:Expose
    @field:SerializedName("image")
    var image: String? = null,
	

    @field:Expose
    @field:SerializedName("landscape_image")
    var landscapeImage: String? = null,
    

    
    @field:Expose
    @field:SerializedName("body")
    var body: String? = null,


    @field:Expose
    @field:SerializedName("body_mm")
    var bodyMm: String? = null



) {

    /**
     * Tests only for null, so an empty body still counts as present; bodyMm is not checked.
     */
    val isNotEmptyBody: Boolean
        get() = this.body != null


    /**
     * Checks categoryName alone and ignores categoryNameMm.
     */
    val isNotEmptyCategory: Boolean
        get() = this.categoryName != null


    /**
     * Reads landscapeImage, not image, so an entry that has only image set reports false.
     */
    val isNotEmptyImageUrl: Boolean
        get() = this.landscapeImage != null




}
