/*
 * Shows paged related courses in related_course_item rows. Pages are compared through
 * relatedCourseDiffCallback, and each holder gets the click listener when it is created.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewholders.RelatedCourseViewHolder
import com.evvirio.aungmyin.viewobjects.RelatedCourse

class RelatedCoursesAdapter(val listener: OnRelatedItemClickListener) : PagedListAdapter<RelatedCourse, RelatedCourseViewHolder>(relatedCourseDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelatedCourseViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.related_course_item, parent, false)
        return RelatedCourseViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: RelatedCourseViewHolder, position: Int) {
        // getItem is null for a placeholder slot, so binding throws unless the item at this
        // position has already loaded.
        val item = getItem(position)
        holder.bindData(item!!)
    }
}
