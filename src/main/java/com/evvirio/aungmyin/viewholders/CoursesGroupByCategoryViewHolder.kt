/*
 * Shows one course in a by-category list and hands clicks to a CoursesByCategoryOnClickListener
 * supplied by the caller. The click listeners are set once in init and read currentCourse, which
 * bindData replaces on each bind. Because of this, a recycled holder reports the course it shows
 * now.
 */
package com.evvirio.aungmyin.viewholders

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.CoursesByCategoryOnClickListener
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.CourseByCategory

class CoursesGroupByCategoryViewHolder(
    itemView: View,
    private val onClickListener: CoursesByCategoryOnClickListener
) :
    RecyclerView.ViewHolder(itemView) {
    private val ivCourseImage: ImageView = itemView.findViewById(R.id.iv_itemImage)
    private val tvCourseTitle: TextView = itemView.findViewById(R.id.tv_title)
    val favImage: ImageButton = itemView.findViewById(R.id.iv_course_fav)
    private val tvLevel : TextView = itemView.findViewById(R.id.tv_level)
    private val tvTrainer : TextView = itemView.findViewById(R.id.tv_trainer_byCategory)
    /**
     * Stays null until the first bindData. A click before that throws at the !! in the init
     * listeners.
     */
    private var currentCourse : CourseByCategory? = null
    init {
        itemView.setOnClickListener { onClickListener.onItemClickListener(currentCourse!!) }
        // The tapped ImageButton is passed along with the course.
        favImage.setOnClickListener { onClickListener.onFavoriteListener(currentCourse!!,favImage) }
    }
    fun bindData(course: CourseByCategory) {
        currentCourse = course
        tvCourseTitle.text = MmUtils(itemView.context).convert(course.name_mm,course.name!!)
        GlideApp.with(itemView)
            .asBitmap()
            .centerCrop()
            .load(course.image)
            .into(ivCourseImage)
        // trainers must be non-null or the !! throws. Only the first trainer's plain name is
        // shown, without MmUtils. An empty list sets an empty text, so a recycled row keeps no
        // earlier trainer name.
        if (course.trainers!!.isNotEmpty()) {
            tvTrainer.text = course.trainers!![0].name
        } else {
            tvTrainer.text = ""
        }

        tvCourseTitle.text = MmUtils(itemView.context).convert(course.name_mm,course.name!!)
        // The level label and the favorite button are hidden on every bind.
        tvLevel.visibility = View.GONE
        favImage.visibility = View.GONE

    }
}
