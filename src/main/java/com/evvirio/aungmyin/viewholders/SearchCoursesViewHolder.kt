/*
 * Shows one search result row and opens a detail screen when it is tapped. bindData loads the
 * image, sets the title and first trainer, and hides the favourite and level views. It also
 * installs a new click listener on each bind, so the listener always captures the course of the
 * latest bind. On a tap it builds a minimal Course and starts either the certificate or the
 * regular detail activity, chosen by the course type.
 */
package com.evvirio.aungmyin.viewholders

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.activities.CertificateCourseDetailActivity
import com.evvirio.aungmyin.ui.activities.CourseDetailActivity
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.Course
import com.evvirio.aungmyin.viewobjects.SearchCourse

/**
 * Search result row, bound as SearchAdapter binds its rows; a tap opens the course detail.
 */
class SearchCoursesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val ivCourseImage: ImageView = itemView.findViewById(R.id.iv_itemImage)
    private val tvCourseTitle: TextView = itemView.findViewById(R.id.tv_title)
    private val tvTrainer: TextView = itemView.findViewById(R.id.tv_trainer_byCategory)
    private val imgFav: ImageButton = itemView.findViewById(R.id.iv_course_fav)
    private val levelTv: TextView = itemView.findViewById(R.id.tv_level)

    fun bindData(course: SearchCourse) {
        GlideApp.with(itemView)
            .asBitmap()
            .centerCrop()
            .load(course.image)
            .into(ivCourseImage)

        val trainers = course.trainer
        if (trainers != null && trainers.isNotEmpty()) {
            tvTrainer.text = MmUtils(itemView.context).convert(trainers[0].name_mm, trainers[0].name ?: "")
        } else {
            // The label is set to an empty string so a reused holder does not keep an earlier
            // result's trainer.
            tvTrainer.text = ""
        }
        imgFav.visibility = View.GONE
        levelTv.visibility = View.GONE
        tvCourseTitle.text = MmUtils(itemView.context).convert(course.nameMm, course.name ?: "")

        itemView.setOnClickListener {
            // The detail screen receives only the id and name, under the "course" key.
            val c = Course()
            // A null id becomes 0, so the detail screen receives id 0 for such a result.
            c.id = course.id ?: 0
            c.name = course.name
            // type 2 marks a certificate course
            val intent = when (course.type) {
                // Only the value 2 matches here; every other value, null included, falls to the
                // else branch and opens CourseDetailActivity.
                2 -> Intent(itemView.context, CertificateCourseDetailActivity::class.java)
                else -> Intent(itemView.context, CourseDetailActivity::class.java)
            }
            intent.putExtra("course", c)
            itemView.context.startActivity(intent)
        }
    }
}
