/*
 * Shows a fixed list of RecommendedCourse items, reusing the recommend_popular_item_layout row.
 * The OnRecommendClickListener is attached once per RecommendViewHolder at creation, while
 * onBindViewHolder only passes the item at the bound position, so rows differ in data but always
 * report to the same listener.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewholders.RecommendViewHolder
import com.evvirio.aungmyin.viewobjects.RecommendedCourse

class CertificateRecommendAdapter(private val categoryList: List<RecommendedCourse>, val onItemClick: OnRecommendClickListener)
    : RecyclerView.Adapter<RecommendViewHolder>() {
    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recommend_popular_item_layout, parent, false)
        return RecommendViewHolder(view, onItemClick)
    }

    override fun onBindViewHolder(holder: RecommendViewHolder, position: Int) {
        holder.bindData(categoryList[position])
    }
}
