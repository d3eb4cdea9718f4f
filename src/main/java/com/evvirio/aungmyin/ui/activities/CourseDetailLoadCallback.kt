/*
 * Handles the Retrofit reply to a course-detail request by writing the result straight into the
 * fields and views of the CourseDetailActivity it was built with. A successful response is stored
 * as the activity's courseDetail and then used to fill the title, image, category, level, counts,
 * trainer, texts, subscribe button and curriculum adapter, before the loading view is removed. An
 * HTTP error is logged, its body may be checked for token expiry, and the response message is
 * shown in errorTv. A transport failure only posts an ErrorEvent. Every outcome sets
 * isSuccessDetail to true.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.widget.TextView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.events.ErrorEvent
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.viewobjects.CourseDetail
import com.evvirio.aungmyin.viewobjects.Section
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the activity for the whole request, so the activity's views must already be bound before
 * the call is enqueued.
 */
class CourseDetailLoadCallback (private val courseActivity : CourseDetailActivity) :  Callback<CourseDetail> {
    val activity get() = courseActivity


    override fun onFailure(call: Call<CourseDetail>, t: Throwable) {
        // Set on failure as well as on success, so the flag marks that a reply arrived, not that
        // it succeeded.
        courseActivity.isSuccessDetail = true
        // ErrorEvent is posted for any failure.
        EventBus.getDefault().post(ErrorEvent(true))
        Log.i("detail Activity ", "error "+t.localizedMessage)
    }

    override fun onResponse(call: Call<CourseDetail>, response: Response<CourseDetail>) {
        if (response.isSuccessful) {
            courseActivity.isSuccessDetail = true


            courseActivity.courseDetail = response.body()!!
            if (courseActivity.courseDetail != null) {
                // Copied into likeStatus; a value of 1 means favorited, and any other value gets
                // the add-to-favorites title.
                courseActivity.likeStatus = courseActivity.courseDetail!!.isFavorited
                when {
                    courseActivity.courseDetail!!.isFavorited == 1 -> courseActivity.favMenuItem.title = courseActivity.mmUtils.convert(
                        courseActivity.getString(R.string.remove_fav_text_mm),
                        courseActivity.getString(R.string.remove_fav_text)
                    )
                    else -> courseActivity.favMenuItem.title = courseActivity.mmUtils.convert(
                        courseActivity.getString(R.string.do_fav_text_mm),
                        courseActivity.getString(R.string.do_fav_text))
                }
                if (courseActivity.courseDetail!!.useracceptable == 1) {
                    courseActivity.subscribeBtn.visibility = View.GONE
                }
                // The button is hidden whatever useracceptable is; only the paid-and-not-accepted
                // check near the end makes it visible again.
                courseActivity.subscribeBtn.visibility = View.GONE

                courseActivity.courseTitleTv.text = MmUtils(courseActivity).convert(courseActivity.courseDetail!!.name_mm,courseActivity.courseDetail!!.name!!)
                // Used only for the analytics call below; it becomes an empty string when the
                // category list is null or empty, and otherwise uses the first category.
                val categoryStr = when {
                    courseActivity.courseDetail!!.category != null && courseActivity.courseDetail!!.category!!.isNotEmpty() -> MmUtils(courseActivity).convert(courseActivity.courseDetail!!.category!![0].name_mm
                        ,courseActivity.courseDetail!!.category!![0].name!!)
                    else -> ""
                }
                // Logs the title as displayed, after conversion, not the raw name field.
                courseActivity.logCourseNameEvent(courseActivity.courseTitleTv.text.toString(),categoryStr)
                val orientation = courseActivity.resources.configuration.orientation
                // Any orientation other than portrait, including undefined, loads landscapeImage.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    GlideApp.with(courseActivity.applicationContext).asBitmap()
                            .load(courseActivity.courseDetail!!.image)
                            .into(courseActivity.courseImageIv)

                } else {
                    GlideApp.with(courseActivity.applicationContext).asBitmap()
                            .load(courseActivity.courseDetail!!.landscapeImage)
                            .into(courseActivity.courseImageIv)
                }

                // Add category (skipped when null or empty)
                if (courseActivity.courseDetail!!.category != null && courseActivity.courseDetail!!.category!!.isNotEmpty()) {
                    courseActivity.categoryTv.text = MmUtils(courseActivity).convert(courseActivity.courseDetail!!.category!![0].name_mm,courseActivity.courseDetail!!.category!![0].name!!)
                }

                // Mark free courses
                if (courseActivity.courseDetail!!.course_type == 0) {
                    courseActivity.courseTypeTv.text = "Free"
                }


                // Add course level (hidden when null or empty)
                if (courseActivity.courseDetail!!.level != null&&  courseActivity.courseDetail!!.level!! != "") {
                    // Only "beginner" and "intermediate" are matched; any other non-empty level,
                    // such as "advanced", falls into the last label.
                    val courseLevelStr = when (courseActivity.courseDetail!!.level) {
                        "beginner" -> {
                            "အခြေခံ"
                        }
                        "intermediate" -> {
                            "အလယ်အလတ်"
                        }
                        else -> "အဆင့်မြင့်"
                    }

                    courseActivity.courseLevelTv.text = MmUtils(courseActivity).convert("အဆင့် - " + courseLevelStr,
                            "Level - "+courseActivity.courseDetail!!.level!!)
                }else {
                    courseActivity.courseLevelTv.visibility = View.GONE
                }

                // The counts are converted with convertDigit for the Myanmar-script text, while
                // the English text uses the plain numbers.
                val mLecCount = MmUtils(courseActivity).convertDigit(courseActivity.courseDetail!!.lectureCount.toString())

                val mVideoCount = MmUtils(courseActivity).convertDigit(courseActivity.courseDetail!!.videosCount.toString())
                val mAudioCount = MmUtils(courseActivity).convertDigit(courseActivity.courseDetail!!.audiosCount.toString())
                val mDocCount =MmUtils(courseActivity).convertDigit(courseActivity.courseDetail!!.filesCount.toString())
                // With videosCount 3, audiosCount 2 and filesCount 1, this gives "3 Videos , 2
                // Audios , 1 Pdf".
                val fileCountTextEn = courseActivity.courseDetail!!.videosCount.toString()+" Videos , "+
                courseActivity.courseDetail!!.audiosCount+" Audios , "+
                courseActivity.courseDetail!!.filesCount+" Pdf"
                val fileCountTextMm = "ဗီဒီယိုဖိုင် "+mVideoCount+
                " + အသံဖိုင် "+mAudioCount+" + ဖိုင် "+mDocCount
                courseActivity.lectureCountTv.text = MmUtils(courseActivity).convert("သင်ခန်းစာ " + mLecCount,
                        courseActivity.courseDetail!!.lectureCount.toString()+" Lectures")
                courseActivity.fileCountTv.text = MmUtils(courseActivity).convert(fileCountTextMm,fileCountTextEn)

                // This value stays null when the trainer list is null, is false when the list is
                // empty, and is true otherwise; only true shows a real trainer.
                var trainerState: Boolean? = null

                if (courseActivity.courseDetail!!.trainer != null) {
                    trainerState = courseActivity.courseDetail!!.trainer!!.isNotEmpty()
                }

                if (trainerState == true) {
                    // Only the first trainer in the list is shown.
                    val trainer = courseActivity.courseDetail!!.trainer!![0]
                    // When the image is null or blank, no image is loaded, and teacherProfileIv
                    // keeps whatever it already showed.
                    if (trainer.image != null && trainer.image != "") {
                        GlideApp.with(courseActivity.applicationContext).asBitmap()
                                .centerCrop()
                                .load(trainer.image)
                                .into(courseActivity.teacherProfileIv)
                    }

                    courseActivity.teacherNameTv.text = MmUtils(courseActivity).convert(trainer.name_mm,trainer.name!!)
                    courseActivity.teacherPositionTv.text = trainer.position
                    courseActivity.teacherView.setOnClickListener (TeacherAboutListener(this))
                } else {
                    // Default trainer profile
                    GlideApp.with(courseActivity.applicationContext).asBitmap()
                            .centerCrop()
                            .load(R.drawable.default_profile)
                            .into(courseActivity.teacherProfileIv)

                    // In this fallback branch no click listener is set on teacherView.
                    courseActivity.teacherNameTv.text = MmUtils(courseActivity).convert(courseActivity.resources.getString(R.string.default_trainer_name_mm).toString(),
                            courseActivity.resources.getString(R.string.default_trainer_name_en).toString())
                }

                courseActivity.descriptionTitleTv.text = MmUtils(courseActivity).convert("သင်ခန်းစာ အကြောင်း","Description")
                courseActivity.descriptionTv.text = MmUtils(courseActivity).convert(courseActivity.courseDetail!!.description_mm,courseActivity.courseDetail!!.description!!)
                courseActivity.objectiveTitleTv.text = MmUtils(courseActivity).convert("ရည်ရွယ်ချက်","Course Objective")
                // If either language version is missing, a fixed English placeholder is shown
                // instead of converting.
                if (courseActivity.courseDetail!!.objective == null || courseActivity.courseDetail!!.objective_mm == null) {
                    courseActivity.objectiveTv.text = "Nothing to show."
                } else {
                    courseActivity.objectiveTv.text = MmUtils(courseActivity).convert(courseActivity.courseDetail!!.objective_mm!!,courseActivity.courseDetail!!.objective!!)
                }
                // Subscription is offered when the user has no access to a paid course
                if (courseActivity.courseDetail!!.useracceptable == 0 &&
                        courseActivity.courseDetail!!.course_type == 1) {
                    // For example, useracceptable 0 with course_type 1 shows the button; a
                    // course_type of 0 was labelled "Free" above and keeps it hidden.
                    courseActivity.subscribeBtn.visibility = View.VISIBLE
                    courseActivity.subscribeBtn.text = MmUtils(courseActivity).convert(courseActivity.resources.getString(R.string
                            .subscribe_now_mm),courseActivity.resources.getString(R.string.subscribe_now))
                    courseActivity.subscribeBtn.setOnClickListener (SubscribeClickListener(this))

                }

                // Course lecture title
                courseActivity.lectureTitleTv.text = MmUtils(courseActivity).convert("သင်ခန်းစာ ပို့ချချက်များ","Curriculum")

                // Decides whether the adapter is filled and whether the download label is kept in
                // the layout as INVISIBLE or removed as GONE.
                val sectionNoState = courseActivity.courseDetail!!.sections!!.isNotEmpty()
                if (sectionNoState) {
                    val mSectionList = ArrayList<Section>()
                    mSectionList.addAll(courseActivity.courseDetail!!.sections!!)
                    // Add Section Adapter to List
                    courseActivity.adapter.setDataList(courseActivity, courseActivity.courseDetail, courseActivity.allVideos, null, false)
                    courseActivity.lecturesDownloadTv.visibility = View.INVISIBLE
                } else {
                    courseActivity.lecturesDownloadTv.visibility = View.GONE
                }
                // Remove the loading view from the main layout
                courseActivity.courseDetailMainLayout.removeView(courseActivity.view)
                courseActivity.loadingState = false
                courseActivity.hideLoadingUI()
                courseActivity.findViewById<TextView>(R.id.tvRatingInfo1).text = "Average Rating: ${courseActivity.courseDetail!!.averageRating}"
                courseActivity.findViewById<TextView>(R.id.tvRatingInfo2).text = "Rating User Count: ${courseActivity.courseDetail!!.ratingUserCount}"
                // Open the subscription right away when it was requested and the button is shown
                if (courseActivity.subscribeBtn.visibility != View.GONE && courseActivity.openSubscription) {
                    courseActivity.openSubscription = false
                    courseActivity.subscribeBtnClick()
                }
            }
        } else {
            // The cases are checked in order, so for a 404 or 500 reply the error body is never
            // read and checkTokenExpired is not called.
            when {
             response.raw().code() == 404 -> {
                DebuggingLog.logInfo(courseActivity.TAG+"Server response::page not found")
            }
             response.raw().code() == 500 -> {
                DebuggingLog.logInfo(courseActivity.TAG+"Server response::internal server error")
            }
             response.errorBody() != null -> {
                // The error body string is read once here and handed to checkTokenExpired together
                // with the HTTP code.
                val errorBodyString = response.errorBody()!!.string()
                checkTokenExpired(courseActivity, errorBodyString, response.code())
            }
            }
            courseActivity.isSuccessDetail = true
            courseActivity.pg.visibility = View.GONE
            courseActivity.errorTv.visibility = View.VISIBLE
            // Re-enables the loading view for clicks after the failed request, since the success
            // path removes it instead.
            courseActivity.view.setEnabled(true)
            courseActivity.view.setClickable(true)
            courseActivity.loadingState = false
            DebuggingLog.logInfo(courseActivity.TAG+"Response message::" + response.message())
            courseActivity.errorTv.text = response.message()
            // An empty status message is replaced by a fixed English text, so errorTv never stays
            // blank.
            if (response.message()=="")
                courseActivity.errorTv.text="course detail no exist!"
            Log.i("Course detail activity ", "error "+response.message().toString())
        }
    }

}
