package com.evvirio.aungmyin.adapters

import androidx.recyclerview.widget.DiffUtil
import com.evvirio.aungmyin.viewobjects.RecentVideo

/**
 * id decides whether two rows are the same video; equals decides whether that row must be
 * rebound.
 */
val recentVideoDiffCallback = object: DiffUtil.ItemCallback<RecentVideo>() {
    override fun areItemsTheSame(oldItem: RecentVideo, newItem: RecentVideo): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: RecentVideo, newItem: RecentVideo): Boolean = oldItem == newItem
}
