/*
 * Plain audio entry whose three strings are non-null, and which is Serializable.
 */
package com.evvirio.aungmyin.viewobjects

import java.io.Serializable

data class Audio (
    var title: String,
    var url: String,
    var teacher: String
) : Serializable
