/*
 * Fills one free-course card from a FreeCourse. The image loads center-cropped through Glide, and
 * the title and first trainer's name go through MmUtils.convert, with fixed text when there are no
 * trainers. Both click listeners are set once in init and pass the lateinit currentCourse to
 * OnClickListener, so bindData must run before any click.
 */
package com.evvirio.aungmyin.viewholders

import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.OnClickListener
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.FreeCourse

class FreeCourseViewHolder(itemView: View, onClickListener: OnClickListener) : RecyclerView.ViewHolder(itemView) {
    private val imageView: ImageView = itemView.findViewById(R.id.iv_itemImage)
    val title: TextView = itemView.findViewById(R.id.tv_title)
    private val favImage: ImageButton = itemView.findViewById(R.id.iv_course_fav)
    private val levelTv : TextView = itemView.findViewById(R.id.tv_level)
    private val trainerName : TextView = itemView.findViewById(R.id.tv_trainer_recommend)
    /**
     * lateinit: a click before the first bindData throws UninitializedPropertyAccessException.
     */
    private lateinit var currentCourse: FreeCourse

    init {
        // Read at click time, so a recycled holder passes the course it last bound.
        itemView.setOnClickListener { onClickListener.onItemClickedListener(currentCourse) }
        favImage.setOnClickListener { onClickListener.onFavoritedListener(currentCourse) }
    }

    fun bindData(freeCourse: FreeCourse) {
        this.currentCourse = freeCourse
        GlideApp.with(itemView)
            .asBitmap()
            .centerCrop()
            .load(freeCourse.image)
            .into(imageView)

        // name is forced non-null, so a null name throws here.
        title.text = MmUtils(itemView.context).convert(freeCourse.name_mm,freeCourse.name!!)

        Log.i(" free course title ", freeCourse.name_mm.toString())
        // trainer must be non-null or !! throws; only it[0] is shown, so a list of three trainers
        // displays just the first.
        freeCourse.trainer!!.let {
            if (it.size > 0) {
                trainerName.text =
                    MmUtils(itemView.context).convert(it[0].name_mm, it[0].name!!)

            } else {
                trainerName.text = "Sample Academy"
            }
        }

        levelTv.visibility = View.GONE

        // Hidden on every bind, like the level label.
        favImage.visibility = View.GONE

    }
}
