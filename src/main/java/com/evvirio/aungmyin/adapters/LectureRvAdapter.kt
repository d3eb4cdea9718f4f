/*
 * Shows a course section's lectures as list rows and decides, row by row, whether each lecture is
 * unlocked and what happens when it is tapped. setList or setDataList replaces the lecture list,
 * stores course details in adapter fields and refreshes the list. onBindViewHolder passes those
 * shared fields with each lecture to ViewHolder.onBind. onBind fills in the title and duration,
 * checks whether the lecture was downloaded and applies the unlock rules. Tapping an unlocked row
 * or its play button opens LectureDetailActivity with the course details and the section's other
 * lectures.
 */
package com.evvirio.aungmyin.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.activities.LectureDetailActivity
import com.evvirio.aungmyin.utils.DebugLog
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.CertificateCourseDetail
import com.evvirio.aungmyin.viewobjects.CourseDetail
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject
import com.evvirio.aungmyin.viewobjects.Lecture
import com.evvirio.aungmyin.viewobjects.Section
import de.hdodenhof.circleimageview.CircleImageView
import java.util.concurrent.TimeUnit

class LectureRvAdapter : RecyclerView.Adapter<LectureRvAdapter.ViewHolder>() {
    /**
     * Rows shown by the adapter; it is cleared and refilled by setList and setDataList, and its
     * size is the item count.
     */
    private val lecture = ArrayList<Lecture>()
    private var nameMm: String = ""
    /**
     * Only a value of 1 unlocks every lecture, and only when the course type is neither 11 nor 0.
     */
    private var userAccessable: Int? = null
    private var courseType: Int? = null
    private var isCertificateCourse: Boolean = false
    private var purchaseCourse: Int? = null
    private var imageUrl: String = ""
    private var nameEn: String = ""
    private var categoryName: String = ""
    private var categoryNameMm: String = ""
    private var trainerName: String = ""
    private var trainerNameMm: String = ""
    private var name: String = ""
    private var courseId: Long = -1L
    /**
     * A null list means no lecture is marked as downloaded.
     */
    private var downloadedVideo: List<DownloadVideoObject>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lecture_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return lecture.size
    }

    /**
     * Every row gets the same course fields, so a setter should run before binding; until then the
     * fields keep their defaults, such as an empty name and course id -1.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val singleItem = lecture[position]
        holder.onBind(
            downloadedVideo,
            courseId,
            nameEn,
            nameMm,
            categoryName,
            categoryNameMm,
            trainerName,
            trainerNameMm,
            imageUrl,
            userAccessable,
            singleItem,
            lecture,
            name,
            courseType,
            purchaseCourse,
            isCertificateCourse
        )
    }

    /**
     * Holds one row's views and decides that row's locked or unlocked look and its click target.
     * onBind must run on each reuse, because it resets the enabled state before the unlock rules
     * run.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        private var txtLectureTitle: TextView? = null
        private var txtDuration: TextView? = null
        private var imgPlayIcon: ImageView? = null
        var imgPlay: CircleImageView? = null

        constructor(row: View) : super(row) {
            txtLectureTitle = row.findViewById(R.id.tv_lecture_title) as TextView
            txtDuration = row.findViewById(R.id.tv_lecture_duration) as TextView
            imgPlay = row.findViewById(R.id.iv_lecture_video_play) as CircleImageView
            imgPlayIcon = row.findViewById(R.id.iv_video_icon) as ImageView
        }

        fun onBind(
            downloadedVideo: List<DownloadVideoObject>?,
            courseId: Long,
            nameEn: String,
            nameMm: String,
            categoryNameEn: String,
            categoryNameMm: String,
            trainerName: String,
            trainerNameMm: String,
            imageUrl: String,
            userAccessable: Int?,
            lecture: Lecture,
            list: List<Lecture>,
            name: String,
            courseType: Int?,
            purchaseCourse: Int?,
            isCertificateCourse: Boolean
        ) {
            // The title is set only when both language names are present; otherwise the recycled
            // view keeps its previous text.
            if (lecture.name_mm != null && lecture.name != null) {
                txtLectureTitle?.setText(MmUtils(itemView.context).convert(lecture.name_mm, lecture.name!!))
            }
            if (lecture.duration != null) {
                txtDuration?.setText(getDuration(lecture.duration!!))
            }



            // Rows start disabled because holders are recycled. Without this reset, a locked
            // lecture could stay tappable after reusing an unlocked row. setIconAndTextColor turns
            // them back on.
            itemView.isEnabled = false
            imgPlay?.isEnabled = false
            // The listener is always attached, but a disabled view does not deliver clicks, so it
            // only fires once the row has been unlocked.
            itemView.setOnClickListener {
                itemClick(
                    courseId,
                    nameEn,
                    nameMm,
                    categoryNameEn,
                    categoryNameMm,
                    trainerName,
                    trainerNameMm,
                    imageUrl,
                    lecture,
                    list,
                    name,
                    courseType,
                    purchaseCourse,
                    isCertificateCourse
                )
            }

            // A downloaded video id holds the lecture id after the first underscore
            var downloadedLecture = false
            if (downloadedVideo != null){
                for (video in downloadedVideo){
                    // Each id must contain an underscore followed by an integer; otherwise split
                    // or toInt throws. For example, "x_42" and "x_42_y" both give 42.
                    val videoId = video.id.split("_")[1].toInt()
                    if (lecture.id != null && videoId == lecture.id)
                       downloadedLecture = true
                }
            }
            run {
                // Course type 11 unlocks a lecture only when purchaseCourse is 1, or when it is
                // non-null and the lecture is a preview (1.0). A null purchaseCourse leaves every
                // lecture locked. Type 0 unlocks all lectures. Any other type, including null,
                // unlocks when userAccessable is 1 or the lecture is a preview.
                if (courseType != null && courseType == 11) {
                    if (purchaseCourse != null) {
                        if (purchaseCourse == 1) {
                            setIconAndTextColor(downloadedLecture)

                        } else if (lecture.isPreview != null && lecture.isPreview!! == 1.0)
                            run {
                                setIconAndTextColor(downloadedLecture)

                            }
                    }

                } else if (courseType != null && courseType == 0) {
                    setIconAndTextColor(downloadedLecture)

                }
                else if(userAccessable != null && userAccessable == 1)
                {
                    setIconAndTextColor(downloadedLecture)
                }else if (lecture.isPreview != null && lecture.isPreview!! == 1.0) {
                    setIconAndTextColor(downloadedLecture)
                }
            }
            // The play button opens the same screen as the row and becomes enabled only through
            // setIconAndTextColor.
            imgPlay?.setOnClickListener {
                itemClick(
                    courseId,
                    nameEn,
                    nameMm,
                    categoryNameEn,
                    categoryNameMm,
                    trainerName,
                    trainerNameMm,
                    imageUrl,
                    lecture,
                    list,
                    name,
                    courseType,
                    purchaseCourse,
                    isCertificateCourse
                )
            }

        }

        /**
         * Unlocks the row: downloaded lectures get the grey download icon, others get the play
         * icon. The title and duration switch to the unlocked colour, and the play button is shown
         * and enabled.
         */
        private fun setIconAndTextColor(downloadedLecture: Boolean) {
            if (downloadedLecture) {
                imgPlayIcon?.setImageDrawable(itemView.context.getDrawable(R.drawable.download_grey_icon))
            }else{
                imgPlayIcon?.setImageDrawable(itemView.context.getDrawable(R.drawable.ic_play))
            }

            txtLectureTitle?.setTextColor(ContextCompat.getColor(itemView.context, R.color.unlock_video_color))
            txtDuration?.setTextColor(ContextCompat.getColor(itemView.context, R.color.unlock_video_color))

            itemView.isEnabled = true
            imgPlay?.visibility = View.VISIBLE
            imgPlay?.isEnabled = true

        }

        /**
         * Builds the detail screen's intent from the clicked lecture and the course fields
         * captured at bind time. The item's current adapter position decides which lecture is left
         * out of next_lectures.
         */
        private fun itemClick(
            id: Long,
            nameEn: String,
            nameMm: String,
            categoryNameEn: String,
            categoryNameMm: String,
            trainerName: String,
            trainerNameMm: String,
            imageUrl: String,
            item: Lecture,
            list: List<Lecture>,
            name: String,
            courseType: Int?,
            purchaseCourse: Int?,
            isCertificateCourse: Boolean
        ) {
            val nextLecture = ArrayList<Lecture>()
            for ((index, value) in list.iterator().withIndex()) {
                // Every lecture except the tapped one is kept, in list order. For example, tapping
                // position 1 in a four-item list gives the items at indices 0, 2 and 3. If the
                // position is no longer valid (-1), the whole list is kept.
                if (adapterPosition != index) {
                    nextLecture.add(list[index])
                }
            }
            val intent = Intent(itemView.context, LectureDetailActivity::class.java)
            intent.putExtra("course_id", id)
            intent.putExtra("lectures", item)
            intent.putExtra("course_name", name)
            intent.putExtra("course_name_en", nameEn)
            intent.putExtra("course_name_mm", nameMm)
            intent.putExtra("category_name", categoryNameEn)
            intent.putExtra("category_name_mm", categoryNameMm)
            intent.putExtra("trainer_name", trainerName)
            intent.putExtra("trainer_name_mm", trainerNameMm)
            intent.putExtra("image_url", imageUrl)
            intent.putExtra("course_type", courseType)
            intent.putExtra("purchase_course", purchaseCourse)
            intent.putExtra("is_certificate_course", isCertificateCourse)
            intent.putExtra("next_lectures", nextLecture)
            itemView.context.startActivity(intent)
        }

        /**
         * Takes a duration in seconds and returns it as minutes and seconds behind a label.
         */
        private fun getDuration(duration: Int): String {
            val millisecond = duration.toLong() * 1000
            // Shows total minutes and seconds within the minute. For example, 3725 s is 62 min,
            // and 3725 − 3720 = 05 s, so the result is "62:05".
            val totalDuration = String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millisecond),
                TimeUnit.MILLISECONDS.toSeconds(millisecond) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisecond))
            )
            // With 90 seconds this returns "Duration : 01:30".
            return "Duration : $totalDuration"
        }
    }

    /**
     * Replaces the rows and course fields from plain values. courseType and purchaseCourse are
     * only overwritten when non-null, so earlier values remain otherwise. The category names are
     * not set here, so they keep their previous values or stay empty.
     */
    fun setList(
        downloadedVideo: List<DownloadVideoObject>?,
        courseId: Long,
        nameEn: String,
        nameMm: String,
        trainerName: String,
        trainerNameMm: String,
        image: String,
        userAccessable: Int?,
        list: List<Lecture>,
        convert: String,
        courseType: Int?,
        purchaseCourse: Int?,
        isCertificateCourse: Boolean
    ) {
        // Clearing before adding keeps the rows from piling up when this method is called again.
        lecture.clear()
        lecture.addAll(list)
        this.name = convert
        this.courseId = courseId
        if (courseType != null) {
            this.courseType = courseType
        }
        if (purchaseCourse != null) {
            this.purchaseCourse = purchaseCourse
        }
        this.isCertificateCourse = isCertificateCourse
        this.nameEn = nameEn
        this.nameMm = nameMm
        this.trainerName = trainerName
        this.trainerNameMm = trainerNameMm
        imageUrl = image
        this.userAccessable = userAccessable
        this.downloadedVideo = downloadedVideo
        // A full refresh is needed because the shared course fields change every row's binding,
        // not just the list.
        notifyDataSetChanged()
    }

    /**
     * Fills the adapter from a course detail object whose type depends on the calling activity.
     * courseDetail must match that type, or the cast throws. Any required field that is null
     * throws at the !! operator. The first category must exist, because index 0 is read.
     */
    fun setDataList(
        activity: AppCompatActivity,
        courseDetail: Any,
        downloadedVideos: List<DownloadVideoObject>?,
        purchaseCourse: Int?,
        isCertificateCourse: Boolean,
        item: Section
    ) {
        DebugLog().i("ActivityType::" + activity)
        // The branch is chosen by whether the activity's string form contains the certificate
        // activity's class name.
        if (activity.toString().contains("CertificateCourseDetailActivity")) {
            val detail = courseDetail as CertificateCourseDetail
            this.lecture.clear()
            lecture.addAll(item.lectures!!)
            name = MmUtils(activity).convert(detail.nameMm!!, detail.name!!)
            courseId = detail.id
            // Setting type 11 makes onBind rely only on purchaseCourse and the preview flag for
            // these lectures.
            courseType = 11
            if (purchaseCourse != null) {
                this.purchaseCourse = purchaseCourse
            }
            this.isCertificateCourse = isCertificateCourse
            nameEn = detail.name!!
            nameMm = detail.nameMm!!
            categoryName = detail.category!![0].name!!
            categoryNameMm = detail.category!![0].name_mm!!
            // When there is no trainer, both trainer names fall back to a fixed name.
            if (!detail.trainer!!.isEmpty()) {
                trainerName = detail.trainer!![0].name!!
                trainerNameMm = detail.trainer!![0].name_mm!!
            } else {
                trainerName = "Aung Myin"
                trainerNameMm = "Aung Myin"
            }
            imageUrl = detail.image!!
            // Cleared so a value left by an earlier call cannot carry over into this course.
            userAccessable = null
            this.downloadedVideo = downloadedVideos
            notifyDataSetChanged()
        } else {
            val detail = courseDetail as CourseDetail
            this.lecture.clear()
            lecture.addAll(item.lectures!!)
            // The course title comes from MmUtils.convert, which is given both the Myanmar and
            // English names.
            name = MmUtils(activity).convert(detail.name_mm!!, detail.name!!)
            courseId = detail.id
            val type = detail.course_type
            courseType = detail.course_type
            if (purchaseCourse != null) {
                this.purchaseCourse = purchaseCourse
            }
            categoryName = detail.category!![0].name!!
            categoryNameMm = detail.category!![0].name_mm!!
            this.isCertificateCourse = isCertificateCourse
            nameEn = detail.name!!
            nameMm = detail.name_mm!!
            if (!detail.trainer!!.isEmpty()) {
                trainerName = detail.trainer!![0].name!!
                trainerNameMm = detail.trainer!![0].name_mm!!
            } else {
                trainerName = "Aung Myin"
                trainerNameMm = "Aung Myin"
            }
            imageUrl = detail.image!!
            // Unlike the certificate branch, user access comes from the course detail and is used
            // when the course type is neither 11 nor 0.
            userAccessable = detail.useracceptable
            this.downloadedVideo = downloadedVideos
            notifyDataSetChanged()
        }

    }


}
