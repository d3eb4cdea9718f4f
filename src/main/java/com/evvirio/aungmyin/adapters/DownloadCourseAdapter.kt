/*
 * Shows DownloadVideo items in RecyclerView rows inflated from recommend_popular_item_layout and
 * reports row taps through ItemCallback by adapter position. Items arrive through setCourseList,
 * which appends them and redraws every row. setSelected also redraws every row after storing a
 * position. Each holder hides the favourite button and the level label when it is created.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewobjects.DownloadVideo

class DownloadCourseAdapter(val callback: ItemCallback) :
    RecyclerView.Adapter<DownloadCourseAdapter.DownloadCourseVH>() {
    val list = arrayListOf<DownloadVideo>()
    private var mPosition: Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadCourseVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recommend_popular_item_layout, parent, false)
        return DownloadCourseVH(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: DownloadCourseVH, position: Int) {
        holder.bindData(list[position])
    }

    /**
     * Appends to the current items rather than replacing them, so passing the same list twice
     * shows each entry twice.
     */
    fun setCourseList(list: List<DownloadVideo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    interface ItemCallback {
        fun itemClick(position: Int)
    }

     inner class DownloadCourseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(R.id.iv_itemImage)!!
        val title = itemView.findViewById<TextView>(R.id.tv_title)!!
        private val favImage = itemView.findViewById<ImageButton>(R.id.iv_course_fav)!!
        private val levelTv = itemView.findViewById<TextView>(R.id.tv_level)!!
        private val trainerName = itemView.findViewById<TextView>(R.id.tv_trainer_recommend)!!
        private var isFavoriteLocal: Boolean = false
        init {
            favImage.visibility = View.GONE
            levelTv.visibility = View.GONE
            // Both the row and the favourite button report adapterPosition as read at tap time,
            // which is RecyclerView.NO_POSITION (-1) if the holder has no current position.
            itemView.setOnClickListener { callback.itemClick(adapterPosition) }
            favImage.setOnClickListener {
                callback.itemClick(adapterPosition)
            }
        }

        fun bindData(freeCourse: DownloadVideo) {
        }
    }

    fun setSelected(position: Int) {
        this.mPosition = position
        notifyDataSetChanged()
    }
}
