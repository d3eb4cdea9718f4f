/*
 * Shows a course's sections as a vertical list in which each row holds a section title and a
 * nested RecyclerView of that section's lectures. The caller passes everything through
 * setDataList, which stores the activity, course detail, downloaded videos, purchase value and
 * certificate flag, takes the section list out of the course detail and redraws the list.
 * onBindViewHolder hands those shared values and the row's Section to ViewHolder.onBind, which
 * sets the title and passes the same values to the row's own LectureRvAdapter. setDataList must
 * run before the first bind, because activity and courseDetail are lateinit and reading them
 * earlier throws.
 */
package com.evvirio.aungmyin.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.activities.CourseDetailActivity
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.CertificateCourseDetail
import com.evvirio.aungmyin.viewobjects.CourseDetail
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject
import com.evvirio.aungmyin.viewobjects.Section

class SectionsAdapter : RecyclerView.Adapter<SectionsAdapter.ViewHolder>() {
    private var sections: ArrayList<Section> = ArrayList()
    private lateinit var activity: AppCompatActivity
    /**
     * Held as Any because it is a CourseDetail or a CertificateCourseDetail depending on the host
     * activity, and it is cast back when used.
     */
    private lateinit var courseDetail: Any
    private var downloadedVideos: List<DownloadVideoObject>? = null
    private var purchaseCourse: Int? = null
    private var isCertificateCourse: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.section_item, parent, false))
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val section = sections[position]
        holder.onBind(
            activity,
            courseDetail,
            downloadedVideos,
            purchaseCourse,
            isCertificateCourse,
            section,
            position
        )
    }

    /**
     * Replaces the whole section list and all shared values at once, then calls
     * notifyDataSetChanged so every visible row is bound again with the new values.
     */
    fun setDataList(
        activity: AppCompatActivity,
        courseDetail: Any,
        downloadedVideos: List<DownloadVideoObject>?,
        purchaseCourse: Int?,
        isCertificateCourse: Boolean
    ) {
        this.activity = activity
        this.courseDetail = courseDetail
        this.downloadedVideos = downloadedVideos
        this.purchaseCourse = purchaseCourse
        this.isCertificateCourse = isCertificateCourse
        // The activity type decides how courseDetail is cast, so passing a detail of the other
        // type throws ClassCastException, and null sections throw at the !!.
        if (activity is CourseDetailActivity) {
            // The sections are copied into a new ArrayList, so later changes to the course
            // detail's own list do not change what this adapter shows.
            sections = ArrayList((courseDetail as CourseDetail).sections!!)
        } else {
            sections = ArrayList((courseDetail as CertificateCourseDetail).sections!!)
        }
        notifyDataSetChanged()
    }

    /**
     * Each row keeps one LectureRvAdapter for its whole life, and every bind points it at the
     * row's current section.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        private var tvSectionName: TextView? = null
        private var rvLectures: RecyclerView? = null
        private var context: Context
        private var lecturesAdapter: LectureRvAdapter? = null

        init {
            tvSectionName = row.findViewById(R.id.tvSectionName)
            rvLectures = row.findViewById(R.id.rvLectures)

            lecturesAdapter = LectureRvAdapter()
            context = row.context
        }

        /**
         * Both branches set the title and then attach and fill the nested lecture list; they
         * differ in how courseDetail is cast and in how a missing Myanmar name is handled.
         */
        fun onBind(
            activity: AppCompatActivity,
            courseDetail: Any,
            downloadedVideos: List<DownloadVideoObject>?,
            purchaseCourse: Int?,
            isCertificateCourse: Boolean,
            item: Section,
            position: Int
        ) {
            // Certificate course screens are recognised by the activity's class name
            if (activity.toString().contains("CertificateCourseDetailActivity")) {
                // The bare cast smart-casts courseDetail so the later setDataList call gets the
                // typed value; a mismatched object throws ClassCastException here.
                courseDetail as CertificateCourseDetail
                // Here nameMm is passed as it is, while nameEn must not be null or the !! throws.
                tvSectionName?.text = MmUtils(context).convert(
                    item.nameMm,
                    item.nameEn!!
                )
                // The layout manager is set again on every bind, so a recycled row always gets a
                // vertical LinearLayoutManager before the adapter is attached.
                rvLectures!!.layoutManager = LinearLayoutManager(itemView.context)
                rvLectures!!.setHasFixedSize(true)
                // Nested scrolling is off so the inner lecture list moves with the outer section
                // list instead of scrolling by itself.
                rvLectures!!.isNestedScrollingEnabled = false
                rvLectures!!.adapter = lecturesAdapter
                lecturesAdapter?.setDataList(
                    activity,
                    courseDetail,
                    downloadedVideos,
                    purchaseCourse,
                    isCertificateCourse,
                    item
                )
            } else {
                courseDetail as CourseDetail
                // A null Myanmar name is replaced by an empty string before conversion; for
                // example a section with nameMm null and nameEn set gets convert("", nameEn).
                if (item.nameMm != null) {
                    tvSectionName?.text = MmUtils(context).convert(
                        item.nameMm,
                        item.nameEn!!
                    )
                } else {
                    tvSectionName?.text = MmUtils(context).convert(
                        "",
                        item.nameEn!!
                    )
                }

                // This branch looks the lecture list up through itemView each time rather than
                // using the rvLectures field, but it sets the same layout manager, fixed size and
                // nested scrolling.
                itemView.findViewById<RecyclerView>(R.id.rvLectures)!!.layoutManager =
                    LinearLayoutManager(
                        itemView.context
                    )
                itemView.findViewById<RecyclerView>(R.id.rvLectures)!!.setHasFixedSize(true)
                itemView.findViewById<RecyclerView>(R.id.rvLectures)!!.isNestedScrollingEnabled =
                    false
                itemView.findViewById<RecyclerView>(R.id.rvLectures)!!.adapter = lecturesAdapter
                lecturesAdapter?.setDataList(
                    activity,
                    courseDetail,
                    downloadedVideos,
                    purchaseCourse,
                    isCertificateCourse,
                    item
                )
            }
        }
    }
}
