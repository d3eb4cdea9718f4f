/*
 * Binds one downloaded media item to a list row and sends row and delete taps to the listener. The
 * click handlers are set once in init and read currentVideo, which bindData replaces on each bind.
 * bindData must therefore run before a tap, since both handlers use currentVideo!!.
 */
package com.evvirio.aungmyin.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.database.OnDownloadedVideoClickListener
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject
import java.text.SimpleDateFormat

class DownloadVideoItemViewHolder(
    itemView: View,
    onDownloadedVideoClickListener: OnDownloadedVideoClickListener
) : RecyclerView.ViewHolder(itemView) {

    private var currentVideo: DownloadVideoObject? = null
    private val imageView: ImageView = itemView.findViewById(R.id.iv_video_image)
    /**
     * Captures the layout's initial drawable so that non-mp3 items get it back after the holder
     * previously showed the audio icon.
     */
    private val defaultImage = imageView.drawable
    private val videoTitle: TextView = itemView.findViewById(R.id.tv_video_name)
    private val downloadedDate: TextView = itemView.findViewById(R.id.tv_downloaded_date)
    private val btnDelete: ImageView = itemView.findViewById(R.id.iv_delete_video)


    init {

        itemView.setOnClickListener {
            onDownloadedVideoClickListener.onVideoClicked(currentVideo!!)
        }

        btnDelete.setOnClickListener {
            onDownloadedVideoClickListener.onVideoDeleted(currentVideo!!)
        }
    }

    fun bindData(video: DownloadVideoObject) {
        currentVideo = video
        // The suffix check is case-sensitive, so a URL ending in ".MP3" keeps the default image.
        if (video.videoUrl.endsWith(".mp3")) {
            imageView.setImageDrawable(
                ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.audio_grey_icon
                )
            )
        } else {
            imageView.setImageDrawable(defaultImage)
        }
        videoTitle.text = MmUtils(itemView.context!!).convert(video.videoNameMm, video.videoName)
        SimpleDateFormat("dd/mm/yyyy")

        // The downloadedDate view shows the duration, formatted through R.string.duration_text.
        downloadedDate.text =
            itemView.context!!.resources.getString(R.string.duration_text, video.duration)

    }

}
