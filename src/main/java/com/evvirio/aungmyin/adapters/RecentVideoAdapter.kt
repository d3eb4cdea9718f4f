/*
 * ListAdapter that shows RecentVideo items with the same recommend_popular_item_layout row as the
 * popular-course list, diffed by recentVideoDiffCallback. The play listener is given to each
 * holder when it is created, and binding passes only the video at the position.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewholders.RecentVideoViewHolder
import com.evvirio.aungmyin.viewobjects.RecentVideo

class RecentVideoAdapter(private val videoPlayListener : OnVideoPlayListener)
    : ListAdapter<RecentVideo,RecentVideoViewHolder>(recentVideoDiffCallback){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentVideoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recommend_popular_item_layout,parent,false)
        return RecentVideoViewHolder(view,videoPlayListener)
    }

    override fun onBindViewHolder(holder: RecentVideoViewHolder, position: Int) {
        val course = getItem(position)
        holder.bindData(course)
    }

}
