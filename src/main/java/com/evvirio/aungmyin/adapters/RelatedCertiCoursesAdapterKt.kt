/*
 * id decides whether two rows are the same related certificate course; equals decides whether that
 * row must be rebound.
 */
package com.evvirio.aungmyin.adapters

import androidx.recyclerview.widget.DiffUtil
import com.evvirio.aungmyin.viewobjects.RelatedCertiCourse

val relatedCertiCourseDiffCallback = object: DiffUtil.ItemCallback<RelatedCertiCourse>() {
    override fun areItemsTheSame(oldItem: RelatedCertiCourse, newItem: RelatedCertiCourse): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: RelatedCertiCourse, newItem: RelatedCertiCourse): Boolean = oldItem == newItem
}
