/*
 * Callbacks a row holder invokes with its bound item on a row tap or a delete-icon tap.
 */
package com.evvirio.aungmyin.database

import com.evvirio.aungmyin.viewobjects.DownloadVideoObject

interface OnDownloadedVideoClickListener {

    fun onVideoClicked(video: DownloadVideoObject)
    fun onVideoDeleted(video: DownloadVideoObject)

}
