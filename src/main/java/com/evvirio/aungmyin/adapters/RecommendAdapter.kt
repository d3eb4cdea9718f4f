/*
 * Feeds a RecyclerView with recommended courses. ListAdapter compares each submitted list against
 * the old one through the shared diffCallback. onCreateViewHolder inflates one row layout and
 * gives every holder the same click listener. onBindViewHolder passes the item at a position to
 * the holder's bindData.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewholders.RecommendViewHolder
import com.evvirio.aungmyin.viewobjects.RecommendedCourse

class RecommendAdapter(
    private val listener: OnRecommendClickListener
    ) : ListAdapter<RecommendedCourse, RecommendViewHolder>(diffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendViewHolder {

        // attachToRoot is false because the RecyclerView attaches each row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recommend_popular_item_layout, parent, false)
        return RecommendViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: RecommendViewHolder, position: Int) {
        val course = getItem(position)
        holder.bindData(course)
    }
}
