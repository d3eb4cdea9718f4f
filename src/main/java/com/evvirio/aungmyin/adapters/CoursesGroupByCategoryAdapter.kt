/*
 * Shows paged CourseByCategory rows, with PagedListAdapter diffing page updates through
 * courseDiffCallback. Taps go to the listener handed to each CoursesGroupByCategoryViewHolder.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.paging.PagedListAdapter

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewholders.CoursesGroupByCategoryViewHolder
import com.evvirio.aungmyin.viewobjects.CourseByCategory

class CoursesGroupByCategoryAdapter(private val onClickListener: CoursesByCategoryOnClickListener) :
    PagedListAdapter<CourseByCategory, CoursesGroupByCategoryViewHolder>(courseDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoursesGroupByCategoryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.course_item_in_category_layout, parent, false)
        return CoursesGroupByCategoryViewHolder(view, onClickListener)
    }

    override fun onBindViewHolder(holder: CoursesGroupByCategoryViewHolder, position: Int) {
        // getItem returns null for a placeholder that has not loaded yet; the !! makes that case
        // throw instead of binding.
        val currentItem = getItem(position)!!
        holder.bindData(currentItem)
    }
}
