/*
 * RecyclerView adapter for downloaded videos. ListAdapter diffs each submitted list using
 * getDownloadVideoDiffCallback and updates only the rows that changed. Every holder is inflated
 * from the recommend_popular_item_layout and shares one click listener.
 */
package com.evvirio.aungmyin.database

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject

class DownloadedVideoAdapter(private val onDownloadedVideoClickListener: OnDownloadedVideoClickListener) : ListAdapter<DownloadVideoObject, DownloadVideoViewHolder>(
    getDownloadVideoDiffCallback()) {

    override fun onBindViewHolder(holder: DownloadVideoViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DownloadVideoViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself. parent supplies the
        // layout params.
        val item: View = LayoutInflater.from(parent.context).inflate(R.layout.recommend_popular_item_layout, parent, false)
        return DownloadVideoViewHolder(item, onDownloadedVideoClickListener)
    }

}
