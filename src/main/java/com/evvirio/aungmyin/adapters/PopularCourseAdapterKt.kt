/*
 * DiffUtil callback for PopularCourse lists: items match when their ids are equal, and a matched
 * item is rebound only when equals reports a change.
 */
@file:JvmName("PopularCourseAdapterKt")

package com.evvirio.aungmyin.adapters

import androidx.recyclerview.widget.DiffUtil
import com.evvirio.aungmyin.viewobjects.PopularCourse

val popularCourseDiffCallback = object : DiffUtil.ItemCallback<PopularCourse>(){
    override fun areItemsTheSame(oldItem: PopularCourse, newItem: PopularCourse): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: PopularCourse, newItem: PopularCourse): Boolean {
        return oldItem == newItem
    }

}
