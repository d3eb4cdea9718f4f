/*
 * Gson model for a subscription section. Title and description each come in en and mm variants,
 * alongside an image string, and each is null when missing from the JSON.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SubscriptionSection(

    @field:SerializedName("title_en")
    @field:Expose
    var titleEn: String? = null,


    @field:SerializedName("title_mm")
    @field:Expose
    var titleMm: String? = null,

    @field:SerializedName("description_en")
    @field:Expose
    var descriptionEn: String? = null,

    @field:SerializedName("description_mm")
    @field:Expose
    var descriptionMm: String? = null,

    @field:SerializedName("image")
    @field:Expose
    var image: String? = null,

)
