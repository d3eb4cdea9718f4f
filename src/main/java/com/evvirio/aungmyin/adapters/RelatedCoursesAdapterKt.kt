/*
 * Matches RelatedCourse rows by id, then redraws a matched row only when equals finds that the old
 * and new values differ.
 */
package com.evvirio.aungmyin.adapters

import androidx.recyclerview.widget.DiffUtil
import com.evvirio.aungmyin.viewobjects.RelatedCourse

val relatedCourseDiffCallback = object: DiffUtil.ItemCallback<RelatedCourse>() {
    override fun areItemsTheSame(oldItem: RelatedCourse, newItem: RelatedCourse): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: RelatedCourse, newItem: RelatedCourse): Boolean = oldItem == newItem
}
