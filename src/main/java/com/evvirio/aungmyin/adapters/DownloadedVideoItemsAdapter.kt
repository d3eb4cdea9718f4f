/*
 * Shows DownloadVideoObject items through a ListAdapter, which compares each submitted list with
 * the callback from getDownloadVideoDiffCallback to decide which rows change. Each row inflates
 * downloaded_video_item and gets a DownloadVideoItemViewHolder that holds the shared click
 * listener, then binds the item at its position.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.database.OnDownloadedVideoClickListener
import com.evvirio.aungmyin.database.getDownloadVideoDiffCallback
import com.evvirio.aungmyin.viewholders.DownloadVideoItemViewHolder
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject

class DownloadedVideoItemsAdapter(private val onDownloadedVideoClickListener: OnDownloadedVideoClickListener) : ListAdapter<DownloadVideoObject, DownloadVideoItemViewHolder>(getDownloadVideoDiffCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadVideoItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.downloaded_video_item, parent, false)
        return DownloadVideoItemViewHolder(view, onDownloadedVideoClickListener)
    }

    override fun onBindViewHolder(holder: DownloadVideoItemViewHolder, position: Int) {
        val item = getItem(position)
        holder.bindData(item)
    }
}
