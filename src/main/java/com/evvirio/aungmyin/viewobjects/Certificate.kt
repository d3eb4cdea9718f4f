/*
 * One certificate entry read by Gson: the certificate course id, which is 0 unless set, and its
 * image.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Certificate(
        @Expose
        @SerializedName("certi_course_id")
        var certiCourseId: Int = 0,
        @Expose
        @SerializedName("image")
        var image: String? = null
)
