/*
 * Provides the DiffUtil callback used by CoursesGroupByCategoryAdapter: rows match by id, and a
 * matched row redraws when equality reports changed contents.
 */
package com.evvirio.aungmyin.adapters

import androidx.recyclerview.widget.DiffUtil

import com.evvirio.aungmyin.viewobjects.CourseByCategory

val courseDiffCallback = object : DiffUtil.ItemCallback<CourseByCategory>() {
    override fun areItemsTheSame(oldItem: CourseByCategory, newItem: CourseByCategory): Boolean = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: CourseByCategory, newItem: CourseByCategory): Boolean = oldItem == newItem
}
