/*
 * Stores each non-empty list emitted to this Observer into the caller-supplied Ref holder.
 */
package com.evvirio.aungmyin.ui.activities

import androidx.lifecycle.Observer

import com.evvirio.aungmyin.viewobjects.DownloadVideoObject

import kotlin.jvm.internal.Ref

class DownloadedVideoObserver(
private val downloadVideo: Ref.ObjectRef<List<DownloadVideoObject>>
): Observer<List<DownloadVideoObject>> {
    override fun onChanged(list: List<DownloadVideoObject>?) {
        // A null list throws here, and an empty list leaves the previously stored list unchanged.
        if(list!!.isNotEmpty())
        {
            downloadVideo.element = list
        }
    }
}
