/*
 * Binds one row in a list of a course's other lectures, deciding from course type, purchase state
 * and preview flag whether that lecture is unlocked, and whether its icon marks it as downloaded.
 * bindData disables the row first, and only the unlocking branches re-enable it and colour it, so
 * a locked row's click listeners never fire. A click passes the course data and a rebuilt list of
 * remaining lectures to LectureDetailActivity. When this list is itself shown inside that
 * activity, the old screen is finished.
 */
package com.evvirio.aungmyin.viewholders

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.activities.LectureDetailActivity
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject
import com.evvirio.aungmyin.viewobjects.Lecture
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * The constructor carries the course context that is forwarded unchanged to the detail screen;
 * items and currentLecture are only used to rebuild the next-lectures list on click.
 */
class NextLecturesViewHolder(itemView: View,
                             private var activity: Activity,
                             private val downloadedVideo: List<DownloadVideoObject>?,
                             private var currentLecture: Lecture,
                             private var items: List<Lecture>,
                             private var id: Long,
                             private var nameEn: String,
                             private var nameMm: String,
                             private var categoryName: String,
                             private var categoryNameMm: String,
                             private var trainerName: String,
                             private var trainerNameMm: String,
                             private val imageUrl: String,
                             private val courseName: String,
                             private val courseType: Int?,
                             private val purchaseCourse: Int?,
                             private val isCertificateCourse: Boolean):
        RecyclerView.ViewHolder(itemView){
    var txtLectureTitle: TextView? = itemView.findViewById(R.id.tv_lecture_title)
    var txtDuration: TextView? = itemView.findViewById(R.id.tv_lecture_duration)
    var imgPlay: ImageView? = itemView.findViewById(R.id.iv_video_icon)
    var imgNext: ImageView? = itemView.findViewById(R.id.iv_lecture_video_play)

    /**
     * Every bind starts disabled; only the unlocked cases below set isEnabled back to true.
     */
    fun bindData(lecture: Lecture) {
        txtLectureTitle?.text = MmUtils(itemView.context).convert(lecture.name_mm, lecture.name!!)
        itemView.isEnabled = false
        imgPlay?.isEnabled = false
        // With a null duration the duration text is not touched.
        if (lecture.duration != null) {
            txtDuration?.text = getDuration(lecture.duration!!)
        }
        var downloadedLecture = false
        itemView.setOnClickListener { itemClick(lecture) }
        imgPlay?.setOnClickListener { itemClick(lecture) }

        itemView.setOnClickListener { itemClick(lecture) }

        if (downloadedVideo != null) {
            for (data:DownloadVideoObject in downloadedVideo){
                // The lecture id is taken from the second underscore-separated part of the
                // download id, so "a_42" gives 42; an id without an underscore or with a
                // non-numeric part throws.
                val lectureId = data.id.split("_")[1].toInt()
                if (lectureId == lecture.id){
                    downloadedLecture = true
                }
            }
        }

        // For course type 11, every lecture is unlocked once the course is purchased
        // (purchaseCourse 1). Otherwise, only lectures whose isPreview is 1.0 are unlocked. A null
        // purchaseCourse leaves every lecture locked.
        if(courseType != null && courseType == 11) {
            if(purchaseCourse != null) {
                if(purchaseCourse == 1) {
                    setIconAndTextColor(downloadedLecture)
                } else {
                    if(lecture.isPreview != null) {
                        if(lecture.isPreview == 1.0) {
                            setIconAndTextColor(downloadedLecture)
                        }
                    }
                }
            }
        } else if(courseType != null && courseType == 0){
            if(downloadedLecture){
                imgPlay?.setImageDrawable(itemView.context!!.getDrawable(R.drawable.download_grey_icon))
            }else{
                imgPlay?.setImageDrawable(itemView.context!!.getDrawable(R.drawable.ic_play))
            }
            txtLectureTitle?.setTextColor(ContextCompat.getColor(itemView.context!!, R.color.unlock_video_color))
            txtDuration?.setTextColor(ContextCompat.getColor(itemView.context!!, R.color.unlock_video_color))
            itemView.isEnabled = true
            imgPlay?.isEnabled = true
            itemView.isEnabled = true
            imgNext?.visibility = View.VISIBLE
        } else {
            if(lecture.isPreview != null) {
                if(lecture.isPreview == 1.0) {
                    if(downloadedLecture){
                        imgPlay?.setImageDrawable(itemView.context!!.getDrawable(R.drawable.download_grey_icon))
                    }else{
                        imgPlay?.setImageDrawable(itemView.context!!.getDrawable(R.drawable.ic_play))
                    }
                    txtLectureTitle?.setTextColor(ContextCompat.getColor(itemView.context!!, R.color.unlock_video_color))
                    txtDuration?.setTextColor(ContextCompat.getColor(itemView.context!!, R.color.unlock_video_color))
                    itemView.isEnabled = true
                    imgPlay?.isEnabled = true
                    itemView.isEnabled = true
                    imgNext?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The list sent on is every lecture except the clicked one, plus the lecture currently open.
     * For example, with items [B, C] and current A, clicking C sends [B, A]. remove drops the
     * first element equal to item; if none matches, nothing is removed.
     */
    private fun itemClick(item: Lecture) {
        val notClickLectureList = ArrayList<Lecture>()
        notClickLectureList.addAll(items)
        notClickLectureList.remove(item)
        notClickLectureList.add(currentLecture)

        val intent = Intent(activity, LectureDetailActivity::class.java).apply {
            putExtra("course_id",id)
            putExtra("lectures",item as Serializable)
            putExtra("course_name",courseName)
            putExtra("course_name_en",nameEn)
            putExtra("course_name_mm",nameMm)
            putExtra("category_name",categoryName)
            putExtra("category_name_mm",categoryNameMm)
            putExtra("trainer_name",trainerName)
            putExtra("trainer_name_mm",trainerNameMm)
            putExtra("image_url",imageUrl)
            // The nullable Int is cast to Serializable? so a null course type or purchase state is
            // still put as an extra.
            putExtra("course_type",courseType as Serializable?)
            putExtra("purchase_course",purchaseCourse as Serializable?)
            putExtra("is_certificate_course",isCertificateCourse)
            putExtra("next_lectures",notClickLectureList as Serializable)
        }
        activity.startActivity(intent)

        // localClassName is the class name relative to the app package. When this list sits inside
        // LectureDetailActivity, finishing it after starting the new one swaps lectures without
        // stacking detail screens.
        if(activity.localClassName == "ui.activities.LectureDetailActivity") {
            activity.finish()
        }
    }

    /**
     * duration is in seconds. Total minutes and seconds within the minute are shown. For
     * example, 3725 s gives 62 minutes and 3725 − 3720 = 5 seconds, so "Duration : 62:05".
     */
    private fun getDuration(duration: Int): String {
        // Multiplying by 1000L does the arithmetic in Long, so large second counts do not overflow
        // Int.
        val milli = duration * 1000L
        val minutes = TimeUnit.MILLISECONDS.toMinutes(milli)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(milli) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milli))
        // Minutes are not limited to 59 or to two digits, so 6000 s shows as "100:00".
        val time = String.format("%02d:%02d", minutes, seconds)
        return "Duration : $time"
    }

    /**
     * This applies the same unlocked look as the inline branches in bindData. It also makes
     * imgPlay visible, which those branches do not do.
     */
    private fun setIconAndTextColor(downloadedLecture: Boolean) {
        if(downloadedLecture){
            imgPlay?.setImageDrawable(itemView.context.getDrawable(R.drawable.download_grey_icon))
        }else{
            imgPlay?.setImageDrawable(itemView.context.getDrawable(R.drawable.ic_play))
        }
        txtLectureTitle?.setTextColor(ContextCompat.getColor(itemView.context, R.color.unlock_video_color))
        txtDuration?.setTextColor(ContextCompat.getColor(itemView.context, R.color.unlock_video_color))
        itemView.isEnabled = true
        imgPlay?.visibility = View.VISIBLE
        imgPlay?.isEnabled = true
        imgNext?.visibility = View.VISIBLE
    }
}
