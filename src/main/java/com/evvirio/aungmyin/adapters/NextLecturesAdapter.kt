/*
 * Paged RecyclerView adapter that shows lectures as lecture_item rows. Everything passed to the
 * constructor (the activity, the downloaded videos, the current lecture, the full lecture list,
 * and the course and trainer details) is held and handed unchanged to each NextLecturesViewHolder
 * when it is created. Binding passes only the Lecture at the position. This shared context is
 * fixed for the life of the adapter, since no setters exist, so changing it means building a new
 * adapter.
 */
package com.evvirio.aungmyin.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewholders.NextLecturesViewHolder
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject
import com.evvirio.aungmyin.viewobjects.Lecture

class NextLecturesAdapter(private var activity: Activity,
                          private val downloadedVideo: List<DownloadVideoObject>?,
                          private var currentLecture : Lecture,
                          private var items : List<Lecture>,
                          private var id : Long,
                          private var nameEn : String,
                          private var nameMm: String,
                          private var categoryNameEn: String,
                          private var categoryNameMm: String,
                          private var trainerName: String,
                          private var trainerNameMm : String,
                          private val imageUrl : String,
                          private val courseName: String,
                          private val courseType : Int?,
                          private val purchaseCourse : Int?,
                          private val isCertificateCourse: Boolean)
    : PagedListAdapter<Lecture, NextLecturesViewHolder>(nextLecturesDiffCallback) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NextLecturesViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lecture_item, parent, false)
        return NextLecturesViewHolder(view,activity,downloadedVideo,currentLecture,
            items,id,nameEn,nameMm,categoryNameEn,categoryNameMm,trainerName,trainerNameMm,imageUrl
            ,courseName,courseType,purchaseCourse,isCertificateCourse)
    }

    override fun onBindViewHolder(holder: NextLecturesViewHolder, position: Int) {
        // PagedListAdapter.getItem returns null for a position not yet loaded when placeholders
        // are used; the !! requires the item to be present here.
        val lecture = getItem(position)!!
        holder.bindData(lecture)
    }

}
