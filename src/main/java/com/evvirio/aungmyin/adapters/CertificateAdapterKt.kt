package com.evvirio.aungmyin.adapters

import androidx.recyclerview.widget.DiffUtil
import com.evvirio.aungmyin.viewobjects.Certificate

/**
 * certiCourseId decides whether two rows are the same certificate; equals decides whether that row
 * must be rebound.
 */
val certificateDiffCallback = object: DiffUtil.ItemCallback<Certificate>() {
    override fun areItemsTheSame(oldItem: Certificate, newItem: Certificate): Boolean = oldItem.certiCourseId == newItem.certiCourseId

    override fun areContentsTheSame(oldItem: Certificate, newItem: Certificate): Boolean = oldItem == newItem
}
