/*
 * Shows paged related certificate courses. PagedListAdapter compares pages with
 * relatedCertiCourseDiffCallback. Each row inflates related_course_item and receives the shared
 * listener, and binding hands the loaded item to RelatedCertiCourseViewHolder.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewholders.RelatedCertiCourseViewHolder
import com.evvirio.aungmyin.viewobjects.RelatedCertiCourse

class RelatedCertiCoursesAdapter(val listener: OnRelatedCertiItemClickListener) : PagedListAdapter<RelatedCertiCourse, RelatedCertiCourseViewHolder>(relatedCertiCourseDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelatedCertiCourseViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.related_course_item, parent, false)
        return RelatedCertiCourseViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: RelatedCertiCourseViewHolder, position: Int) {
        // With placeholders enabled, getItem returns null for a position that is not yet loaded,
        // so the !! below expects every bound position to hold a loaded item.
        val item = getItem(position)
        holder.bindData(item!!)
    }
}
