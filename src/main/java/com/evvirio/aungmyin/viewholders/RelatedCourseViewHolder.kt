/*
 * Fills a related-course row from a RelatedCourse and passes row taps to the listener with
 * whichever course was bound last. The click handler reads the lateinit currentCourse, so bindData
 * has to run before the row can be tapped.
 */
package com.evvirio.aungmyin.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.OnRelatedItemClickListener
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.RelatedCourse

/**
 * Row of related_course_item (image, title, first trainer); a tap goes to the listener.
 */
class RelatedCourseViewHolder(itemView: View, listener: OnRelatedItemClickListener) : RecyclerView.ViewHolder(itemView) {
    private val imageView: ImageView = itemView.findViewById(R.id.iv_itemImage)
    private val title: TextView = itemView.findViewById(R.id.tv_title)
    private val trainerName: TextView = itemView.findViewById(R.id.tv_trainer_recommend)
    private lateinit var currentCourse: RelatedCourse

    init {
        itemView.setOnClickListener { listener.onItemClickedListener(currentCourse) }
    }

    fun bindData(course: RelatedCourse) {
        currentCourse = course
        GlideApp.with(itemView)
            .asBitmap()
            .centerCrop()
            .load(course.image)
            .into(imageView)
        // The English name falls back to an empty string when it is null.
        title.text = MmUtils(itemView.context).convert(course.name_mm, course.name ?: "")
        val trainers = course.trainer
        // A null or empty trainer list clears the label rather than leaving the previous row's
        // trainer in a reused holder.
        trainerName.text = if (trainers != null && trainers.isNotEmpty())
            MmUtils(itemView.context).convert(trainers[0].name_mm, trainers[0].name ?: "") else ""
    }
}
