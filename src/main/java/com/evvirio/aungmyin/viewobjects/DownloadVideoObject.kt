/*
 * Carries one video's course, trainer and video names, each in two text variants, with its image,
 * URL and preview and certificate flags.
 */
package com.evvirio.aungmyin.viewobjects

import java.io.Serializable
import java.util.Date

/**
 * Only duration can be reassigned after creation; userCode and createdDate may be null, and
 * Serializable allows Java object serialization.
 */
data class DownloadVideoObject(
        val id : String,
        val userCode :String?,
        val courseId		:Long,
        val courseName  :String,
        val courseNameMm  :String,
        val trainerName  :String,
        val trainerNameMm  :String,
        val courseImage     :String,
        val videoName  :String,
        val videoNameMm  :String,
        val videoUrl  :String,
        val isPreview        :Boolean,
        var  duration	:String,
        val isCertificateCourse:Boolean,
        val createdDate: Date?
):Serializable
