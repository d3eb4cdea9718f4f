/*
 * Backs an AdapterView list of recently watched videos with a plain BaseAdapter: setList copies
 * the given videos into the adapter's own ArrayList and notifies, and getView fills one
 * recent_video row per item. Rows are reused through the view's tag, which holds a ViewHolder of
 * looked-up child views. Each bind therefore resets the image, title and duration rather than
 * leave an earlier video's content showing. A tap on a row is forwarded to the itemCallback given
 * at construction, and progress is shown as minutes and seconds through getDuration.
 */
package com.evvirio.aungmyin.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.RecentVideo
import java.util.concurrent.TimeUnit

class RecentVideoListAdapter(private var activity: Activity, callback: itemCallback) : BaseAdapter() {
    /**
     * The adapter's own copy of the data; setList replaces its contents instead of keeping the
     * caller's list.
     */
    private var recent: ArrayList<RecentVideo> = arrayListOf()
    private var mCallback: itemCallback

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        var convertView = convertView
        var holder: ViewHolder? = null

        // A null convertView means there is no row to reuse, so one is inflated and its ViewHolder
        // stored as the tag; otherwise the holder saved on that recycled row is read back.
        if (convertView == null) {
            convertView = (activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.recent_video, null)
            holder = ViewHolder(convertView)
            convertView?.tag = (holder)
        } else {
            holder =  convertView.tag as ViewHolder
        }
        val rv: RecentVideo = recent[position]

        // When the video has no image, any Glide load on the reused view is cleared and its
        // drawable removed, so the previous video's picture does not remain.
        if (rv.image != null) GlideApp.with(this.activity).asBitmap().centerCrop().load(rv.image).into(holder!!.imgLecture!!)
        else holder!!.imgLecture?.let { GlideApp.with(this.activity).clear(it); it.setImageDrawable(null) }

        // A null English name gives an empty title instead of calling MmUtils.convert.
        if (rv.name != null && holder!!.txtVideoTitle != null) {
            holder!!.txtVideoTitle!!.setText(MmUtils(convertView?.context!!).convert(rv.nameMm,rv.name!!))
        } else holder!!.txtVideoTitle?.setText("")
        if (rv.currentProgress != null  &&  holder!!.txtDuration != null) {
            // currentProgress is in seconds, as the player posts it; getDuration takes milliseconds.
            holder!!.txtDuration!!.setText(getDuration(TimeUnit.SECONDS.toMillis(rv.currentProgress!!)))
        } else holder!!.txtDuration?.setText("")
        if (holder!!.item != null) {

            // A new listener is set on every bind, so a recycled row calls back with the video now
            // at its position.
            holder!!.item!!.setOnClickListener { mCallback.itemClick(rv) }
        }
        return convertView
    }

    override fun getItem(p0: Int): Any {
        return recent.get(p0)
    }

    /**
     * Unlike setList, this does not call notifyDataSetChanged.
     */
    fun clear() {
        recent.clear()
    }

    /**
     * Ids are just positions, so an id does not follow a video across setList calls.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setList(list: List<RecentVideo>) {
        recent.clear()
        recent.addAll(list)
        notifyDataSetChanged()

    }

    override fun getCount(): Int {
        return recent.size
    }


    /**
     * Formats as hours, minutes and seconds by subtracting whole hours from the minutes and whole
     * minutes from the seconds; 3,725,000 ms gives 01:02:05.
     */
    fun getDurations(millis: Long):String{
        return String.format("%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(millis),
            TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
            TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        )
    }

    /**
     * Hours are counted in the minutes. For example, 3,725,000 ms gives "Duration : 62:05".
     */
    private fun getDuration(millis: Long):String{
    var min = String.format("%02d:%02d",
        TimeUnit.MILLISECONDS.toMinutes(millis),
        TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        return "Duration : $min"
}


        /**
         * Looks up each child view once per inflated row; an id missing from the layout leaves its
         * field null.
         */
        private class ViewHolder(row: View?) {

            var imgLecture: ImageView? = null
            var txtVideoTitle: TextView? = null
            var txtDuration: TextView? = null
            var imgPlay:ImageView?= null
            var item: ConstraintLayout? = null

            init {
                imgLecture = row?.findViewById(R.id.iv_recent_video_image)

                txtVideoTitle = row?.findViewById(R.id.tv_recent_video_title)

                txtDuration = row?.findViewById(R.id.tv_recent_video_duration)


                item = row?.findViewById(R.id.recent_video_item)

            }

        }



    /**
     * Implemented by the host to learn which RecentVideo row was tapped.
     */
    interface itemCallback {
        fun itemClick(recent: RecentVideo)
    }

    init {
        mCallback = callback
    }
}
