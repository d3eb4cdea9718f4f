/*
 * Handles the Retrofit reply for one certificate course's detail by writing straight into the
 * fields and views of a CertificateCourseDetailActivity. A successful body is stored on the
 * activity. It then fills the favourite menu title, header, image, level, action button, counts,
 * trainer, texts, curriculum adapter and ratings, and the loading view is removed. An unsuccessful
 * HTTP reply is logged by status code, may pass its error body to checkTokenExpired, and shows the
 * response message in the error view. A transport failure posts an ErrorEvent on the default
 * EventBus.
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
import com.evvirio.aungmyin.viewobjects.CertificateCourseDetail
import com.evvirio.aungmyin.viewobjects.Section
import java.text.DecimalFormat
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps no state of its own besides the activity reference, so every result lands in the
 * activity's public fields and views.
 */
class LoadCourseDetailCallback(val activity: CertificateCourseDetailActivity) : Callback<CertificateCourseDetail> {
    override fun onFailure(call: Call<CertificateCourseDetail>, t: Throwable) {
        // Failure, successful and unsuccessful responses all set this flag to true, so after any
        // callback it reads true whatever the outcome.
        activity.isSuccessDetail = true
        // The error event goes out for any failure.
        EventBus.getDefault().post(ErrorEvent(true))
        Log.i("detail Activity ", "error " + t.localizedMessage)
    }

    override fun onResponse(call: Call<CertificateCourseDetail>, response: Response<CertificateCourseDetail>) {
        if (response.isSuccessful) {
            activity.isSuccessDetail = true
            // The body is stored on the activity before any view is touched, because the listeners
            // built below and the activity's own code read courseDetail from there.
            activity.courseDetail = response.body()!!
            if (activity.courseDetail != null) {
                // likeStatus keeps the raw value, while the menu title below only checks for
                // exactly 1; 0 or any other number gets the do-favourite text.
                activity.likeStatus = activity.courseDetail!!.isFavorited

                if (activity.courseDetail!!.isFavorited == 1) {
                    activity.favMenuItem.title = activity.mmUtils.convert(activity.getString(R.string.remove_fav_text_mm), activity.getString(R.string.remove_fav_text))
                } else {
                    activity.favMenuItem.title = activity.mmUtils.convert(activity.getString(R.string.do_fav_text_mm), activity.getString(R.string.do_fav_text))
                }

                activity.courseTitleTv.text = MmUtils(activity).convert(activity.courseDetail!!.nameMm, activity.courseDetail?.name.toString())
                var categoryStr = ""
                if (activity.courseDetail!!.category != null && activity.courseDetail!!.category!!.isNotEmpty()) {
                    // Only the first category is used; with a null or empty list the logged
                    // category stays the empty string.
                    categoryStr = MmUtils(activity).convert(activity.courseDetail!!.category!![0].name_mm, activity.courseDetail!!.category!![0].name!!)
                }
                // The logged title is the text just shown in the title view, after conversion, not
                // the raw name field.
                activity.logCourseNameEvent(activity.courseTitleTv.text.toString(), categoryStr)
                val resources = activity.resources
                val orientation = resources.configuration.orientation
                // Portrait loads image and anything else loads landscapeImage, so a rotation that
                // recreates the activity and reloads picks the other picture.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    GlideApp.with(activity.applicationContext)
                            .asBitmap()
                            .load(activity.courseDetail!!.image)
                            .into(activity.courseImageIv)

                } else {
                    GlideApp.with(activity.applicationContext)
                            .asBitmap()
                            .load(activity.courseDetail!!.landscapeImage)
                            .into(activity.courseImageIv)
                }

                if (activity.courseDetail!!.category != null && activity.courseDetail!!.category!!.isNotEmpty()) {
                    activity.categoryTv.text = MmUtils(activity).convert(activity.courseDetail!!.category!![0].name_mm, activity.courseDetail!!.category!![0].name!!)
                }
                if (activity.courseDetail!!.level != null && activity.courseDetail!!.level != "") {

                    // Any non-empty level other than "beginner" or "intermediate" falls to the
                    // third label, while the English text shows the raw level string.
                    val level = when (activity.courseDetail!!.level) {
                        "beginner" -> "အခြေခံ"
                        "intermediate" -> "အလယ်အလတ်"
                        else -> "အဆင့်မြင့်"
                    }
                    activity.courseTypeTv.text = MmUtils(activity).convert(("အဆင့် - $level"), "Level - ${activity.courseDetail!!.level}")
                } else {
                    activity.courseTypeTv.visibility = View.GONE
                }
                // A null or nonzero purchaseCourse takes the quiz branch, and only 0 takes the buy
                // branch. For example purchaseCourse 1, readAllLecture 1 and hasCertificate 0
                // shows "Take Quiz". hasCertificate 1 or readAllLecture 0 hides the button.
                if (activity.courseDetail!!.purchaseCourse == null || activity.courseDetail!!.purchaseCourse != 0) {
                    if (activity.courseDetail!!.readAllLecture != null && activity.courseDetail!!.readAllLecture == 1) {
                        activity.buyCourseBtn.visibility = View.VISIBLE
                        if(activity.courseDetail!!.hasCertificate == null || activity.courseDetail!!.hasCertificate != 1){
                            activity.buyCourseBtn.visibility = View.VISIBLE
                            activity.buyCourseBtn.text = MmUtils(activity).convert("မေးခွန်းများ ဖြေပါ", "Take Quiz")
                            // The click listeners here and below are given this callback rather
                            // than the activity.
                            activity.buyCourseBtn.setOnClickListener(UserNameAlertListener(this))
                        }else{
                            activity.buyCourseBtn.visibility = View.GONE
                        }
                    }else{
                        activity.buyCourseBtn.visibility = View.GONE
                    }

                } else {
                    // In the buy branch the button shows only when the course has at least one
                    // section, but the fee and buy text are set either way.
                    if (activity.courseDetail!!.sections?.isNotEmpty() == true) {
                        activity.buyCourseBtn.visibility = View.VISIBLE
                    } else {
                        activity.buyCourseBtn.visibility = View.GONE
                    }
                    activity.courseFeesTv.visibility = View.VISIBLE
                    // The pattern only groups digits, so a fee of 150000 becomes "150,000 Ks".
                    activity.courseFeesTv.text = DecimalFormat("#,###,###").format(activity.courseDetail!!.courseFees).plus(" Ks")
                    activity.buyCourseBtn.text = MmUtils(activity).convert("သင်ရိုး ဝယ်ပါ", "Buy Course")
                    activity.buyCourseBtn.setOnClickListener(BuyClickListener(this))
                }

                // Myanmar texts use the digit-converted counts, English texts the raw numbers. For
                // example 3 videos, 2 audios and 1 file give "3 Videos , 2 Audios , 1 Pdf".
                val lectureCount = MmUtils(activity).convertDigit(activity.courseDetail!!.lectureCount.toString())
                val videoCount = MmUtils(activity).convertDigit(activity.courseDetail!!.videosCount.toString())
                val audiosCount = MmUtils(activity).convertDigit(activity.courseDetail!!.audiosCount.toString())
                val fileCount = MmUtils(activity).convertDigit(activity.courseDetail!!.filesCount.toString())

                val fileCountTextEn = "${activity.courseDetail!!.videosCount} Videos , ${activity.courseDetail!!.audiosCount} " +
                        "Audios , ${activity.courseDetail!!.filesCount} Pdf"
                val fileCountTextMm = "ဗီဒီယိုဖိုင် $videoCount + အသံဖိုင် $audiosCount + ဖိုင် $fileCount"

                activity.lectureCountTv.text = MmUtils(activity).convert("သင်ခန်းစာ $lectureCount", "${activity.courseDetail!!.lectureCount} Lectures")
                activity.fileCountTv.text = MmUtils(activity).convert(fileCountTextMm, fileCountTextEn)

                // The trainer list is assumed non-null. An empty list falls back to the default
                // profile drawable and default name strings, leaves the position text unchanged
                // and sets no click listener on teacherView.
                if (activity.courseDetail!!.trainer!!.isNotEmpty()) {

                    val singleTrainer = activity.courseDetail!!.trainer!![0]

                    // A null or empty image skips loading, so the profile view keeps whatever
                    // image it already shows.
                    if (singleTrainer.image != null && singleTrainer.image != "") {
                        GlideApp.with(activity.applicationContext)
                                .asBitmap().centerCrop()
                                .load(singleTrainer.image)
                                .into(activity.teacherProfileIv)
                    }
                    activity.teacherNameTv.text = MmUtils(activity).convert(singleTrainer.name_mm, singleTrainer.name!!)

                    activity.teacherPositionTv.text = singleTrainer.position

                    activity.teacherView.setOnClickListener(TeacherAboutClickListener(this))

                } else {
                    GlideApp.with(activity.applicationContext)
                            .asBitmap().centerCrop()
                            .load(R.drawable.default_profile)
                            .into(activity.teacherProfileIv)
                    activity.teacherNameTv.text = MmUtils(activity).convert(activity.resources.getString(R.string.default_trainer_name_mm), activity.resources.getString(R.string.default_trainer_name_en))

                }

                activity.descriptionTitleTv.text = MmUtils(activity).convert("သင်ခန်းစာ အကြောင်း", "Description")
                activity.descriptionTv.text = MmUtils(activity).convert(activity.courseDetail!!.descriptionMm, activity.courseDetail!!.description.toString())
                activity.objectiveTitleTv.text = MmUtils(activity).convert("ရည်ရွယ်ချက်", "Course Objective")
                // The objective is shown only when both language versions are present; otherwise
                // the view is cleared.
                if (activity.courseDetail!!.objective != null && activity.courseDetail!!.objectiveMm != null) {
                    activity.objectiveTv.text = MmUtils(activity).convert(activity.courseDetail!!.objectiveMm, activity.courseDetail!!.objective!!)
                } else {
                    activity.objectiveTv.text = ""
                }
                activity.lectureTitleTv.text = MmUtils(activity).convert("သင်ခန်းစာ ပို့ချချက်များ", "Curriculum")

                // A null sections list counts as size 0 and takes the else branch. Otherwise the
                // adapter gets the whole course detail, the activity's allVideos and
                // purchaseCourse, and the download label stays laid out but invisible.
                if (activity.courseDetail!!.sections?.size ?: 0 > 0) {
                    val lectures = ArrayList<Section>()
                    lectures.addAll(activity.courseDetail!!.sections!!)
                    activity.adapter.setDataList(activity, activity.courseDetail!!, activity.allVideos, activity.courseDetail!!.purchaseCourse, true)
                    activity.lecturesDownloadTv.visibility = View.INVISIBLE
                } else {
                    activity.lecturesDownloadTv.visibility = View.GONE

                }

                // Removing activity.view and hiding the loading UI happen only after every field
                // above is set, so the page is not revealed half filled.
                activity.courseDetailMainLayout.removeView(activity.view)
                activity.loadingState = false
                activity.hideLoadingUI()
                activity.findViewById<TextView>(R.id.tvRatingInfo1).text = "Average Rating: ${activity.courseDetail!!.averageRating}"
                activity.findViewById<TextView>(R.id.tvRatingInfo2).text = "Rating User Count: ${activity.courseDetail!!.ratingUserCount}"
                // The flag is cleared before clickBuy runs, so a requested purchase opens at most
                // once per request. Either branch can leave the button visible, so this check also
                // passes when it shows "Take Quiz".
                if (activity.buyCourseBtn.visibility != View.GONE && activity.openSubscription) {
                    activity.openSubscription = false
                    activity.clickBuy()
                }
            }


        } else {
            // 404 and 500 are only logged; every other code reads the error body once, since
            // string() consumes it, and hands it to checkTokenExpired with the status.
            val code = response.raw().code()
            when (code) {
                404 -> {
                    DebuggingLog.logError(activity.TAG + "Server response::+page not found")
                }
                500 -> {
                    DebuggingLog.logError(activity.TAG + "Server response::+internal server error")
                }
                else -> {
                    if (response.errorBody() != null) {
                        val errorBodyStr = response.errorBody()!!.string()
                        checkTokenExpired(activity, errorBodyStr, response.code())
                    }
                }
            }
            activity.isSuccessDetail = true
            activity.pg.visibility = View.GONE
            activity.errorTv.visibility = View.VISIBLE
            // activity.view is made clickable again here, unlike the success path, which removes
            // it from the layout.
            activity.view.isEnabled = true
            activity.view.isClickable = true
            activity.loadingState = false
            DebuggingLog.logInfo(activity.TAG + "Response message::" + response.message())
            activity.errorTv.text = response.message()
            // An empty HTTP reason phrase would leave the error view blank, so a fixed fallback
            // message replaces it.
            if (response.message() == "") {
                activity.errorTv.text = "course detail no exist!"
            }
            Log.i("Course detail activity ", "error " + response.message())
        }
    }
}
