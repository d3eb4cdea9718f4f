/*
 * Binds a recently played video to the shared course row: it sets the title through MmUtils and
 * the thumbnail through Glide, and hides the parts of the row that have nothing to show. The
 * single click listener reads currentVideo at tap time.
 */
package com.evvirio.aungmyin.viewholders

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.OnVideoPlayListener
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.RecentVideo

/**
 * Recently played video on the shared course row; a tap asks the listener to play it.
 */
class RecentVideoViewHolder(itemView: View, videoPlayListener: OnVideoPlayListener) : RecyclerView.ViewHolder(itemView) {
    private val imageView: ImageView = itemView.findViewById(R.id.iv_itemImage)
    private val videoTitle: TextView = itemView.findViewById(R.id.tv_title)
    private val favImage: ImageButton = itemView.findViewById(R.id.iv_course_fav)
    private val levelTv: TextView = itemView.findViewById(R.id.tv_level)
    private val trainerName: TextView = itemView.findViewById(R.id.tv_trainer_recommend)
    /**
     * Set by each bindData call; a tap before the first bind would throw.
     */
    private lateinit var currentVideo: RecentVideo

    init {
        // Attached once; it plays whichever video bindData last set.
        itemView.setOnClickListener { videoPlayListener.videoPlayClicked(currentVideo) }
    }

    fun bindData(video: RecentVideo) {
        currentVideo = video
        // A null English name is passed on as the empty string.
        videoTitle.text = MmUtils(itemView.context).convert(video.nameMm, video.name ?: "")
        GlideApp.with(itemView)
            .asBitmap()
            .centerCrop()
            .load(video.image)
            .into(imageView)

        // A recent video has no level, favourite or trainer to show.
        favImage.visibility = View.GONE
        levelTv.visibility = View.GONE
        trainerName.visibility = View.GONE
    }
}
