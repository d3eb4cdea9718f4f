package com.evvirio.aungmyin.adapters

import androidx.recyclerview.widget.DiffUtil
import com.evvirio.aungmyin.viewobjects.Lecture

/**
 * id decides whether two rows are the same lecture; equals decides whether that row must be
 * rebound.
 */
val nextLecturesDiffCallback = object: DiffUtil.ItemCallback<Lecture>() {
    override fun areItemsTheSame(oldItem: Lecture, newItem: Lecture): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Lecture, newItem: Lecture): Boolean = oldItem == newItem
}
