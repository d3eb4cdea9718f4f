/*
 * Shows free courses from a paged list in a RecyclerView, reusing the recommend/popular row
 * layout. The same listener goes to every view holder, and freeCourseDiffCallback decides which
 * rows change when a new list arrives.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewholders.FreeCourseViewHolder
import com.evvirio.aungmyin.viewobjects.FreeCourse

class FreeCourseAdapter(
    val listener: OnClickListener,
    private val scrollPosition: Int
) :
    PagedListAdapter<FreeCourse, FreeCourseViewHolder>(freeCourseDiffCallback) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FreeCourseViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.recommend_popular_item_layout, parent, false)
        return FreeCourseViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: FreeCourseViewHolder, position: Int) {

        // The !! throws if this position holds a null placeholder instead of a loaded course.
        val course = getItem(position)!!
        holder.bindData(course)
    }
}
