/*
 * Holds the diff rules for RecommendedCourse lists: rows count as the same entry when their ids
 * match, and a matched row is redrawn only when equals reports a change.
 */
package com.evvirio.aungmyin.adapters

import androidx.recyclerview.widget.DiffUtil
import com.evvirio.aungmyin.viewobjects.RecommendedCourse

val diffCallback = object: DiffUtil.ItemCallback<RecommendedCourse>() {
    override fun areItemsTheSame(oldItem: RecommendedCourse, newItem: RecommendedCourse): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: RecommendedCourse, newItem: RecommendedCourse): Boolean = oldItem == newItem
}
