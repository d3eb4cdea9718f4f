/*
 * Shows one recommended course in a list row. The constructor looks up the child views and
 * attaches the row and favourite click handlers; bindData fills the views from a RecommendedCourse
 * and stores it in currentCourse for those handlers. A click before the first bindData reads an
 * uninitialized lateinit field and throws.
 */
package com.evvirio.aungmyin.viewholders

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.OnRecommendClickListener
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.RecommendedCourse

class RecommendViewHolder(itemView: View, onClickListener: OnRecommendClickListener) : RecyclerView.ViewHolder(itemView) {
    private val imageView: ImageView = itemView.findViewById(R.id.iv_itemImage)
    private val title: TextView = itemView.findViewById(R.id.tv_title)
    private val favImage: ImageButton = itemView.findViewById(R.id.iv_course_fav)
    private val levelTv: TextView = itemView.findViewById(R.id.tv_level)
    private val trainerName: TextView = itemView.findViewById(R.id.tv_trainer_recommend)
    private lateinit var currentCourse: RecommendedCourse

    init {
        // Attached once; they report whichever course bindData last set.
        itemView.setOnClickListener { onClickListener.onItemClickedListener(currentCourse) }
        favImage.setOnClickListener { onClickListener.onFavoriteListener(currentCourse) }
    }

    fun bindData(recommendCourse: RecommendedCourse) {
        // This must be set before any click can be handled. A reused holder overwrites the
        // previous course here.
        currentCourse = recommendCourse
        GlideApp.with(itemView)
            .asBitmap()
            .centerCrop()
            .load(recommendCourse.image)
            .into(imageView)

        // A null English name is passed to convert as an empty string.
        title.text = MmUtils(itemView.context).convert(recommendCourse.name_mm, recommendCourse.name ?: "")

        // Only the first trainer is shown; no trainer falls back to a fixed label.
        val trainers = recommendCourse.trainer
        if (trainers != null && trainers.isNotEmpty()) {
            trainerName.text = MmUtils(itemView.context).convert(trainers[0].name_mm, trainers[0].name ?: "")
        } else {
            trainerName.text = "Sample Academy"
        }

        levelTv.visibility = View.GONE
        // This button is hidden on every bind, so the favourite handler set in init cannot be
        // reached through it while it stays gone.
        favImage.visibility = View.GONE
    }
}
