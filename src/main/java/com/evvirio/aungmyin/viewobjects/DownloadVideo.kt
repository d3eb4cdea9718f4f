/*
 * Pairs an integer id with a video's title and URL, all fixed at creation.
 */
package com.evvirio.aungmyin.viewobjects

data class DownloadVideo(
        val id: Int,
        val videoTitle: String,
        val videoUrl: String
)
