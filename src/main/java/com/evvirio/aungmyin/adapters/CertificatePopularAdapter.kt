/*
 * Shows a fixed list of PopularCourse items with recommend_popular_item_layout rows. The single
 * onItemClick listener is handed to each PopularCourseViewHolder when it is created, not when it
 * is bound, so a reused holder keeps that listener and onBindViewHolder only swaps in the item at
 * the bound position.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewholders.PopularCourseViewHolder
import com.evvirio.aungmyin.viewobjects.PopularCourse

class CertificatePopularAdapter(private val categoryList: List<PopularCourse>, val onItemClick: OnPopularCourseClickListener)
    : RecyclerView.Adapter<PopularCourseViewHolder>() {
    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopularCourseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recommend_popular_item_layout, parent, false)
        return PopularCourseViewHolder(view, onItemClick)
    }

    override fun onBindViewHolder(holder: PopularCourseViewHolder, position: Int) {
        holder.bindData(categoryList[position])
    }
}
