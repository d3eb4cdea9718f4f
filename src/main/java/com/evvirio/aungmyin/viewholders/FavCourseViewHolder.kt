/*
 * Fills one favorites-list row from a CommonFavorite: the image loads through Glide, and the title
 * and trainer text go through MmUtils.convert. bindData stores the item in currentItem, which the
 * favorite button's listener (set once in init) reads. A row tap builds a minimal Course and opens
 * one of two detail activities, chosen by the item's type. The level label and favorite button are
 * hidden on every bind.
 */
package com.evvirio.aungmyin.viewholders

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.OnFavoriteClick
import com.evvirio.aungmyin.ui.activities.CertificateCourseDetailActivity
import com.evvirio.aungmyin.ui.activities.CourseDetailActivity
import com.evvirio.aungmyin.utils.AspectRatioImageView
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.CommonFavorite
import com.evvirio.aungmyin.viewobjects.Course

class FavCourseViewHolder(itemView: View, onFavoriteClick: OnFavoriteClick) :
    RecyclerView.ViewHolder(itemView) {

    private val ivCourseImage: AspectRatioImageView = itemView.findViewById(R.id.fav_image)
    private val tvCourseTitle: TextView = itemView.findViewById(R.id.tv_fav_course_title)
    private val tvTrainer: TextView = itemView.findViewById(R.id.tv_fav_trainer)
    private val ivFavoriteCourse: ImageButton = itemView.findViewById(R.id.iv_course_fav)
    private val tvFavoriteLevel: TextView = itemView.findViewById(R.id.tv_fav_course_level)
    /**
     * Set only by bindData and read by the favorite button's listener at click time, so bindData
     * must run before any click or the !! throws.
     */
    private var currentItem: CommonFavorite? = null
    val onFavoriteClick: OnFavoriteClick = onFavoriteClick

    init {
        // Registered once per holder rather than per bind; because it reads currentItem when
        // clicked, a recycled holder reports the item it last bound.
        ivFavoriteCourse.setOnClickListener { this.onFavoriteClick.onFavoriteClick(currentItem!!) }
    }

    fun bindData(course: CommonFavorite) {
        currentItem = course
        GlideApp.with(itemView)
            .asBitmap()
            .fitCenter()
            .placeholder(R.color.colorPrimary)
            .load(course.image)
            .into(ivCourseImage)

        // name is forced non-null here, so a null name throws during binding even when nameMm is
        // present.
        tvCourseTitle.text =
            MmUtils(itemView.context).convert(course.nameMm, course.name!!)

        tvTrainer.text =
            MmUtils(itemView.context).convert(course.trainerNameMm, course.trainerName!!)

        tvFavoriteLevel.visibility = View.GONE

        // Replaced on every bind and capturing this course; the Course sent carries only id and
        // name, both forced non-null, so a null id throws at tap time.
        itemView.setOnClickListener {
            val courseDetail = Course().apply {
                id = course.id!!
                name = course.name!!
            }

            val intent : Intent

            // Type 2 marks a certificate course
            if(course.type == 2)
                  // Any other type value, including null, falls through to CourseDetailActivity.
                  intent = Intent(itemView.context, CertificateCourseDetailActivity::class.java)
            else
                  intent = Intent(itemView.context, CourseDetailActivity::class.java)

            intent.putExtra("fav_course", courseDetail)
            itemView.context.startActivity(intent)
        }


        // Hidden on every bind, as is the level label above, so the click listener set in init
        // stays attached to a gone view.
        ivFavoriteCourse.visibility = View.GONE
    }
}
