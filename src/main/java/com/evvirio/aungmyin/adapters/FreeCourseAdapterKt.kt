/*
 * Defines the comparison used by FreeCourseAdapter: two items are the same course when their ids
 * match, and the row is redrawn only when equals finds any field changed.
 */
@file:JvmName("FreeCourseAdapterKt")

package com.evvirio.aungmyin.adapters

import androidx.recyclerview.widget.DiffUtil
import com.evvirio.aungmyin.viewobjects.FreeCourse

val freeCourseDiffCallback = object : DiffUtil.ItemCallback<FreeCourse>() {
    override fun areItemsTheSame(oldItem: FreeCourse, newItem: FreeCourse): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: FreeCourse, newItem: FreeCourse): Boolean {
        return oldItem == newItem
    }
}
