/*
 * Shows paged bought certificate courses using the shared course row layout, and
 * BuyCourseViewHolder binds each item. The diff callback below matches rows by id and compares
 * them with equals. A newly submitted PagedList therefore rebinds only the rows that changed.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewholders.BuyCourseViewHolder
import com.evvirio.aungmyin.viewobjects.CertificateCourseDetail

/**
 * Paged bought courses on the shared course row; the holder opens the detail screen itself.
 */
class BuyCourseAdapter : PagedListAdapter<CertificateCourseDetail, BuyCourseViewHolder>(buyCourseDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuyCourseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recommend_popular_item_layout, parent, false)
        return BuyCourseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BuyCourseViewHolder, position: Int) {
        // A null item is a placeholder for a page that has not loaded yet, so it is skipped until
        // the page arrives.
        getItem(position)?.let { holder.bindData(it) }
    }
}

private val buyCourseDiffCallback = object : DiffUtil.ItemCallback<CertificateCourseDetail>() {
    // Two rows with equal ids are the same course even when other fields differ;
    // areContentsTheSame then decides whether that row is rebound.
    override fun areItemsTheSame(oldItem: CertificateCourseDetail, newItem: CertificateCourseDetail): Boolean = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: CertificateCourseDetail, newItem: CertificateCourseDetail): Boolean = oldItem == newItem
}
