/*
 * Binds a fixed list of Category items, one row per element, using the item_by_category_view
 * layout and a single view type. The isCertificateCourse flag is passed unchanged to every
 * CoursesItemViewHolder.bindData call, so the holder alone decides how certificate courses are
 * shown.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewholders.CoursesItemViewHolder
import com.evvirio.aungmyin.viewobjects.Category

class CourseItemsByCategoryAdapter(
        val data: List<Category>, val isCertificateCourse: Boolean
) : RecyclerView.Adapter<CoursesItemViewHolder>() {
    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoursesItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_by_category_view, parent, false)
        return CoursesItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: CoursesItemViewHolder, position: Int) {
        holder.bindData(data[position], isCertificateCourse)
    }

}
