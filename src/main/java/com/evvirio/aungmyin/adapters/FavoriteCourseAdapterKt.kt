package com.evvirio.aungmyin.adapters

import androidx.recyclerview.widget.DiffUtil
import com.evvirio.aungmyin.viewobjects.CommonFavorite

/**
 * id decides whether two rows are the same favorite course; equals decides whether that row
 * must be rebound.
 */
val favCourseDiffCallback = object: DiffUtil.ItemCallback<CommonFavorite>() {
    override fun areItemsTheSame(oldItem: CommonFavorite, newItem: CommonFavorite): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: CommonFavorite, newItem: CommonFavorite): Boolean = oldItem == newItem
}
