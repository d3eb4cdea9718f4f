package com.evvirio.aungmyin.database

import androidx.recyclerview.widget.DiffUtil

import com.evvirio.aungmyin.viewobjects.DownloadVideoObject

/**
 * Rows are the same file when their ids match; equals decides whether the row is rebound.
 */
fun getDownloadVideoDiffCallback(): DiffUtil.ItemCallback<DownloadVideoObject> =
    object : DiffUtil.ItemCallback<DownloadVideoObject>() {
        override fun areItemsTheSame(oldItem: DownloadVideoObject, newItem: DownloadVideoObject): Boolean = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: DownloadVideoObject, newItem: DownloadVideoObject): Boolean = oldItem == newItem
    }
