/*
 * Binds one certificate-course row in a RecyclerView list. It sets the course title through
 * MmUtils, loads the course image with Glide and shows the first trainer's name. A tap opens
 * CertificateCourseDetailActivity. The favorite button and the level label are hidden on every
 * bind.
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
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.CertificateCourseDetail
import com.evvirio.aungmyin.viewobjects.Course

class BuyCourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.iv_itemImage)
    private val videoTitle: TextView = itemView.findViewById(R.id.tv_title)
    private val favImage: ImageButton = itemView.findViewById(R.id.iv_course_fav)
    private val levelTv : TextView = itemView.findViewById(R.id.tv_level)
    private val tvTrainer : TextView = itemView.findViewById(R.id.tv_trainer_recommend)

    fun bindData(course: CertificateCourseDetail) {
        favImage.visibility = View.GONE
        // nameMm and name both go to MmUtils.convert; name must be non-null or the !! throws.
        videoTitle.text = MmUtils(itemView.context).convert(course.nameMm,course.name!!)
        itemView.setOnClickListener {
            val intent = Intent(itemView.context, CertificateCourseDetailActivity::class.java)
            intent.putExtra("course",course)
            itemView.context.startActivity(intent)
        }
        GlideApp.with(itemView)
            .asBitmap()
            .centerCrop()
            .load(course.image)
            .into(imageView)

        // trainer must be non-null or the !! throws. With one or more trainers only the first is
        // shown; an empty list shows a fixed placeholder text instead.
        if (course.trainer!!.size>0){
            tvTrainer.text = MmUtils(itemView.context).convert(course.trainer!![0].name_mm,course.trainer!![0].name!!)
        }else{
            tvTrainer.text = "Sample Trainer"
        }
        // The detail screen gets a new Course holding only id and name. course.id is converted
        // with toInt() to fit Course's id.
        val c = Course()
        c.id = course.id.toInt()
        c.name = course.name
        // This listener replaces the one set above, so a tap puts Course c, not the
        // CertificateCourseDetail, under the "course" extra.
        itemView.setOnClickListener {
            val intent = Intent(itemView.context, CertificateCourseDetailActivity::class.java)
            intent.putExtra("course",c)
            itemView.context.startActivity(intent)
        }
        levelTv.visibility = View.GONE
    }

}
