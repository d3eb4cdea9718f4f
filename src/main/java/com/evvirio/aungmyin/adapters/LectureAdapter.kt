/*
 * Fills a ListView with a course's lectures and opens the lecture detail screen when an unlocked
 * row is tapped. getView builds or recycles each row through the inner ViewHolder. It then decides
 * from courseType, purchaseCourse and the lecture's preview flag whether the row is unlocked, and
 * marks lectures found in downloadedVideo with a grey download icon. A tap goes to itemClick,
 * which packs the course fields, the tapped lecture and the remaining lectures into the intent.
 */
package com.evvirio.aungmyin.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.activities.LectureDetailActivity
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject
import com.evvirio.aungmyin.viewobjects.Lecture
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * id, the names, imageUrl, courseName and isCertificateCourse are only forwarded as intent extras
 * by itemClick. currentLecture is appended to the next-lecture list on every tap.
 */
class LectureAdapter(
    private var activity: Activity,
    private val downloadedVideo: MutableList<DownloadVideoObject>?,
    private var currentLecture: Lecture,
    private var items: MutableList<Lecture>,
    private var id: Long,
    private var nameEn: String,
    private var nameMm: String,
    private var trainerName: String,
    private var trainerNameMm: String,
    private val imageUrl: String,
    private val courseName: String,
    private val courseType: Int?,
    private val purchaseCourse: Int?,
    private val isCertificateCourse: Boolean
) : BaseAdapter() {

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * The position serves as the id, so ids are not stable when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val viewHolder: ViewHolder
        var view = convertView
        // A recycled row already carries its ViewHolder in the tag, so the id lookups run only
        // when a new row is inflated.
        if (view == null) {
            val layoutInflater =
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = layoutInflater.inflate(R.layout.lecture_item, parent, false)
            viewHolder = ViewHolder(view)
            view?.tag = viewHolder
        } else {
            viewHolder = view?.tag as ViewHolder
        }
        val lecture: Lecture = this.items[position]



        // The title comes from MmUtils.convert given both names; lecture.name must be non-null or
        // the !! throws.
        viewHolder.txtLectureTitle?.text = MmUtils(activity).convert(lecture.name_mm, lecture.name!!)

        // Every row starts disabled because rows are recycled. Only the unlock branches below
        // enable it again, so a locked row never keeps the enabled state of an earlier lecture.
        convertView?.isEnabled = false
        viewHolder.imgPlay?.isEnabled = false
        view?.isEnabled = false

        lecture.duration?.let {
            viewHolder.txtDuration?.text = getDuration(it)
        }

        // Listeners are set on the recycled view, the play icon and the row. A disabled view does
        // not perform clicks, so only unlocked rows reach itemClick.
        convertView?.setOnClickListener {
            itemClick(lecture)
        }
        viewHolder.imgPlay?.setOnClickListener {
            itemClick(lecture)
        }
        view?.setOnClickListener {
            itemClick(lecture)
        }
        var flagDownloadedLecture = false
        if(downloadedVideo!=null){
            for(downloadVideo in downloadedVideo){
                // Each downloaded id must hold an underscore followed by an integer: "7_42"
                // matches lecture 42. An id without "_" throws IndexOutOfBoundsException, and a
                // non-numeric part throws NumberFormatException.
                val lectureId = downloadVideo.id.split("_")[1].toInt()
                if(lectureId==lecture.id){
                    flagDownloadedLecture = true
                }
            }
        }
        setIconAndTextColor(viewHolder, flagDownloadedLecture)
        // Course type 11 unlocks rows only when purchaseCourse is 1, and type 0 unlocks every
        // lecture. Any other or null type unlocks only lectures whose isPreview equals 1.0. An
        // unlocked row gets the download or play icon, the unlocked text colour, the enabled state
        // and a visible next arrow.
        if (courseType != null && courseType == 11) {
            if (purchaseCourse != null && purchaseCourse == 1) {
                if (flagDownloadedLecture) {
                    viewHolder.imgPlay?.setImageDrawable(view!!.context.getDrawable(R.drawable.download_grey_icon));
                } else {
                    viewHolder.imgPlay?.setImageDrawable(view!!.context.getDrawable(R.drawable.ic_play));
                }
                viewHolder.txtLectureTitle?.setTextColor(
                    ContextCompat.getColor(
                        view!!.context,
                        R.color.unlock_video_color
                    )
                )
                viewHolder.txtDuration?.setTextColor(
                    ContextCompat.getColor(
                        view!!.context,
                        R.color.unlock_video_color
                    )
                )
                convertView?.isEnabled = true
                viewHolder.imgPlay?.isEnabled = true
                view?.isEnabled = true
                viewHolder.imgNext?.visibility = View.VISIBLE
            }
        } else if (courseType != null && courseType == 0) {
            if (flagDownloadedLecture) {
                viewHolder.imgPlay?.setImageDrawable(view!!.context.getDrawable(R.drawable.download_grey_icon));
            } else {
                viewHolder.imgPlay?.setImageDrawable(view!!.context.getDrawable(R.drawable.ic_play));
            }
            viewHolder.txtLectureTitle?.setTextColor(
                ContextCompat.getColor(
                    view!!.context,
                    R.color.unlock_video_color
                )
            )
            viewHolder.txtDuration?.setTextColor(
                ContextCompat.getColor(
                    view!!.context,
                    R.color.unlock_video_color
                )
            )
            convertView?.isEnabled = true
            viewHolder.imgPlay?.isEnabled = true
            view?.isEnabled = true
            viewHolder.imgNext?.visibility = View.VISIBLE
        } else {
            if (lecture.isPreview != null && lecture.isPreview == 1.0) {
                if (flagDownloadedLecture) {
                    viewHolder.imgPlay?.setImageDrawable(view!!.context.getDrawable(R.drawable.download_grey_icon));
                } else {
                    viewHolder.imgPlay?.setImageDrawable(view!!.context.getDrawable(R.drawable.ic_play));
                }
                viewHolder.txtLectureTitle?.setTextColor(
                    ContextCompat.getColor(
                        view!!.context,
                        R.color.unlock_video_color
                    )
                )
                viewHolder.txtDuration?.setTextColor(
                    ContextCompat.getColor(
                        view!!.context,
                        R.color.unlock_video_color
                    )
                )
                convertView?.isEnabled = true
                viewHolder.imgPlay?.isEnabled = true
                view?.isEnabled = true
                viewHolder.imgNext?.visibility = View.VISIBLE
            }
        }

        return view as View
    }

    private fun setIconAndTextColor(viewHolder: ViewHolder, flagDownloadedLecture: Boolean){

    }

    //go to item click
    private fun itemClick(item: Lecture) {
        // The next-lecture list is the adapter's list without the tapped lecture (its first equal
        // entry), with currentLecture appended. For items [A,B,C], tapping B while D is current
        // gives [A,C,D].
        val nextLectures: MutableList<Lecture> = ArrayList()
        nextLectures.addAll(items)
        nextLectures.remove(item)
        nextLectures.add(currentLecture)
        val intent =
            Intent(activity, LectureDetailActivity::class.java)
        intent.putExtra("course_id", id)
        intent.putExtra("lectures", item as Serializable)
        intent.putExtra("course_name", courseName)
        intent.putExtra("course_name_en", nameEn)
        intent.putExtra("course_name_mm", nameMm)
        intent.putExtra("trainer_name", trainerName)
        intent.putExtra("trainer_name_mm", trainerNameMm)
        intent.putExtra("image_url", imageUrl)
        intent.putExtra("course_type", courseType as Serializable?)
        intent.putExtra("purchase_course", purchaseCourse as Serializable?)
        intent.putExtra("is_certificate_course", isCertificateCourse)
        intent.putExtra("next_lectures", nextLectures as Serializable)
        activity.startActivity(intent)
        // When the adapter sits inside LectureDetailActivity itself, that screen is finished after
        // the new one starts, so moving between lectures does not stack detail screens.
        if (activity.localClassName == "ui.activities.LectureDetailActivity") {
            activity.finish()
        }
    }

    /**
     * build duration text like 00:00 length.
     * @param duration: duration of video or audio
     */
    private fun getDuration(duration: Int): String {
        var durationString = ""
        // The input is read as seconds and any whole hours are dropped. For 3725, millis is
        // 3725000, minutes are 62 minus 60 = 2, and seconds are 3725 minus 3720 = 5, giving
        // "Duration : 02:05".
        val millis: Long = duration.toLong() * 1000
        val hms = String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
                TimeUnit.MILLISECONDS.toHours(millis)
            ),
            TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(millis)
            )
        )
        durationString = "Duration : $hms"
        return durationString
    }

    /**
     * Caches the four row views found by id. Each field stays null if the layout lacks that id,
     * which is why every use goes through a safe call.
     */
    inner class ViewHolder(row: View?) {

        var txtLectureTitle: TextView? = null
        var txtDuration: TextView? = null
        var imgPlay: ImageView? = null
        var imgNext: ImageView? = null
        init {
            txtLectureTitle = row?.findViewById<TextView>(R.id.tv_lecture_title)
            txtDuration = row?.findViewById<TextView>(R.id.tv_lecture_duration)
            imgPlay = row?.findViewById<ImageView>(R.id.iv_video_icon)
            imgNext = row?.findViewById<ImageView>(R.id.iv_lecture_video_play)
        }
    }
}
