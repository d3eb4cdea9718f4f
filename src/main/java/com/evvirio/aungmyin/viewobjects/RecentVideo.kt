/*
 * One recent-video entry parsed by Gson from snake_case keys such as "name_mm" and
 * "current_progress". Every field is a mutable nullable value that defaults to null. Serializable
 * lets it pass through Java serialization.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RecentVideo (
       @SerializedName("id")
        @Expose
       var id:Int? = null,
        @SerializedName("name")
        @Expose
        var name:String? = null,
        @SerializedName("name_mm")
        @Expose
        var nameMm:String? = null,
        @SerializedName("current_progress")
        @Expose
        var currentProgress:Long? = null,
        @SerializedName("type")
        @Expose
        var type:Int? = null,

        @SerializedName("image")
        @Expose
        var image:String? = null

) :Serializable
