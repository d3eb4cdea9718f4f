/*
 * Holds one favorite item as Gson reads it from JSON, with paired name and name_mm fields and
 * paired trainer_name and trainer_name_mm fields.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CommonFavorite(
        @Expose
        @SerializedName("id")
        var id: Int? = null,
        @Expose
        @SerializedName("name")
        var name: String? = null,
        @Expose
        @SerializedName("name_mm")
        var nameMm: String? = null,
        @Expose
        @SerializedName("image")
        var image: String? = null,
        @Expose
        @SerializedName("level")
        var level: String? = null,
        @Expose
        @SerializedName("trainer_name")
        var trainerName: String? = null,
        @Expose
        @SerializedName("trainer_name_mm")
        var trainerNameMm: String? = null,
        @Expose
        @SerializedName("favorite")
        var favorite: Int? = null,
        @Expose
        @SerializedName("type")
        var type: Int? = null): Serializable {


}
