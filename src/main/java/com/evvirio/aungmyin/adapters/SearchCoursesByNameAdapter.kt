/*
 * Shows a fixed list of search results, given once when the adapter is built, with one
 * course_item_in_category_layout row per course. SearchCoursesViewHolder does all the binding.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewholders.SearchCoursesViewHolder
import com.evvirio.aungmyin.viewobjects.SearchCourse

/**
 * Nothing in this adapter changes courses or notifies the RecyclerView, so showing different
 * results needs a new adapter or a notify call from outside.
 */
class SearchCoursesByNameAdapter(val courses: List<SearchCourse>) : RecyclerView.Adapter<SearchCoursesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchCoursesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.course_item_in_category_layout, parent, false)
        return SearchCoursesViewHolder(view)
    }

    override fun getItemCount(): Int = courses.size

    override fun onBindViewHolder(holder: SearchCoursesViewHolder, position: Int) {
        val course = courses[position]
        holder.bindData(course)
    }
}
