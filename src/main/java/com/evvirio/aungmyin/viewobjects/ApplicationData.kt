/*
 * Describes an app release read from JSON, with its link and version string; the JSON key status
 * is stored under the name forceUpdateStatus.
 */
package com.evvirio.aungmyin.viewobjects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ApplicationData(
    @SerializedName("id")
    @Expose
    var id: Int? = null,
    @SerializedName("app_link")
    @Expose
    var appLink: String? = null,
    @SerializedName("app_version")
    @Expose
    var appVersion: String? = null,
    @SerializedName("status")
    @Expose
    var forceUpdateStatus: Int? = null


)
