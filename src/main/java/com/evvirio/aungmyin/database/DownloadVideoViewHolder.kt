/*
 * Holds the views of one downloaded-video row and fills them from a DownloadVideoObject. Both
 * listeners are set once in init and read currentVideo at click time, so they report whichever
 * item was bound last. Because currentVideo is lateinit, a click before bindData would throw.
 * bindData hides the favourite and level views of the shared layout, shows the delete icon and
 * loads the course image through Glide, cropped to fill.
 */
package com.evvirio.aungmyin.database

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject

import java.util.concurrent.TimeUnit

class DownloadVideoViewHolder(itemView: View, onDownloadedVideoClickListener: OnDownloadedVideoClickListener) : RecyclerView.ViewHolder(itemView) {

    private val imageView : ImageView = itemView.findViewById(R.id.iv_itemImage)
    private val videoTitle : TextView = itemView.findViewById(R.id.tv_title)
    private val favImage : ImageButton = itemView.findViewById(R.id.iv_course_fav)
    private val levelTv : TextView = itemView.findViewById(R.id.tv_level)
    private val trainerName : TextView = itemView.findViewById(R.id.tv_trainer_recommend)
    private val deleteIcon: ImageView = itemView.findViewById(R.id.ibtn_delete_course)
    private lateinit var currentVideo: DownloadVideoObject

    init {
        itemView.setOnClickListener{
            onDownloadedVideoClickListener.onVideoClicked(currentVideo)
        }
        deleteIcon.setOnClickListener {
            onDownloadedVideoClickListener.onVideoDeleted(currentVideo)
        }
    }

    fun bindData(video:DownloadVideoObject){
        currentVideo = video
        // Set on every bind because a recycled view keeps the state it was left in.
        this.favImage.visibility = View.GONE
        this.levelTv.visibility = View.GONE
        // MmUtils.convert gets the Mm field and the plain field, and its result is shown.
        videoTitle.text = MmUtils(itemView.context).convert(video.courseNameMm, video.courseName)
        trainerName.text = MmUtils(itemView.context).convert(video.trainerNameMm, video.trainerName)
        deleteIcon.visibility = View.VISIBLE
        GlideApp.with(itemView)
            .asBitmap()
            .centerCrop()
            .load(video.courseImage)
            .into(imageView)

    }

    /**
     * Formats minutes and seconds within the hour. For example, 3,725,000 ms gives 62 − 60 = 2
     * minutes and 3725 − 3720 = 5 seconds, so "Duration : 02:05". Hours are dropped.
     */
    private fun getDuration(millis: Long) : String{
        val hms = String.format("%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
            TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))
        return "Duration : $hms"
    }

}
