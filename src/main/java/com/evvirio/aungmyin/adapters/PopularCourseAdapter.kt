/*
 * Paged adapter that shows PopularCourse items in recommend_popular_item_layout rows, diffed with
 * popularCourseDiffCallback. One listener is given to every holder at creation, and binding passes
 * only the course at the position.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewholders.PopularCourseViewHolder
import com.evvirio.aungmyin.viewobjects.PopularCourse

class PopularCourseAdapter(private val listener : OnPopularCourseClickListener)
     : PagedListAdapter<PopularCourse, PopularCourseViewHolder>(popularCourseDiffCallback){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopularCourseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recommend_popular_item_layout,parent,false)
        return PopularCourseViewHolder(view,listener)
    }

    override fun onBindViewHolder(holder: PopularCourseViewHolder, position: Int) {
        // The !! requires a loaded item; PagedListAdapter.getItem yields null for an unloaded
        // placeholder.
        val course = getItem(position)!!
        holder.bindData(course)
    }
}
