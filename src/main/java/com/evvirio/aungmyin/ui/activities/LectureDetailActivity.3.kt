package com.evvirio.aungmyin.ui.activities

import android.Manifest
import android.content.Intent
import android.content.ServiceConnection
import android.os.AsyncTask
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.NextLecturesAdapter
import com.evvirio.aungmyin.database.DownloadVideoViewModel
import com.evvirio.aungmyin.database.DownloadVideoViewModelFactory
import com.evvirio.aungmyin.services.AudioExoPlayerService
import com.evvirio.aungmyin.utils.DownloadManager
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.MyDialogUty
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.avoidDoubleClicks
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.ui.UrlChecking
import com.evvirio.aungmyin.viewmodels.NextLecturesViewModelFactory
import com.evvirio.aungmyin.viewmodels.NextLecuresViewModel
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject
import com.evvirio.aungmyin.viewobjects.Lecture
import com.evvirio.aungmyin.viewobjects.Sections
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The activity hands itself to DownloadManager as its progress callback and listens to player
 * events, so both callback sets run on this instance.
 */
class LectureDetailActivity : AppCompatActivity(), DownloadManager.ProgressChange,
    Player.EventListener {

    lateinit var lecture: Lecture
    private var courseId: Long = 1
    private lateinit var lectures: ArrayList<Lecture>
    lateinit var token: String
    private var courseName = ""
    private var imageUrl = ""
    private var courseNameEn = ""
    private var courseNameMm = ""
    private var categoryNameEn = ""
    private var categoryNameMm = ""
    private var trainerName = ""
    private var trainerNameMm = ""

    //next Lecture ui
    private lateinit var nextLectureLv: RecyclerView

    private lateinit var nextLectureTitle: TextView

    private var loadingDialog: AppCompatDialog? = null

    private lateinit var compositeDisposable: CompositeDisposable

    private var page: Int = 0

    //auto downloading.......................

    private var dialog: AlertDialog? = null
    private var download: DownloadManager? = null

    private var downloadFileType: String = ""

    private lateinit var percentTv: TextView

    //Audio
    lateinit var audioPlayerView: PlayerView

    private var downloadedAudioFileName: String = ""

    lateinit var audioUrl: String
    var audioExoPlayerService: AudioExoPlayerService? = null

    lateinit var mIntent: Intent
    private var MySize: Int = 0

    var isVideoBtnClicked: Boolean = false

    //for purchase case
    private var purchaseCourse: Int? = null
    private var courseType: Int? = null

    var isCertificateCourse = false

    private var mBound: Boolean = false

    //service
    private lateinit var audioConnection: ServiceConnection

    //video

    lateinit var builder: AlertDialog.Builder
    lateinit var view: View

    /**
     * The player is attached only while bound. mBound is assumed to mean audioExoPlayerService is
     * set, and the !! throws otherwise.
     */
    private fun initialPlayer() {
        if (mBound) {
            audioPlayerView.player = audioExoPlayerService!!.playerInstance
            audioPlayerView.visibility = View.VISIBLE
        }
    }

    /**
     * The audio service is unbound and stopped here only after the video button was pressed.
     * Otherwise audio keeps playing after the activity stops.
     */
    override fun onStop() {
        if (isVideoBtnClicked) {
            unbindService(audioConnection)
            stopService(mIntent)
            mBound = false

        }
        super.onStop()
    }

    private fun setNextLectures(courseId: String) {

        val models = ViewModelProviders.of(this, NextLecturesViewModelFactory(this)).get(
            NextLecuresViewModel::class.java
        )
        // Each PagedList delivered replaces the whole contents of lectures. A null delivery throws
        // at res!!.
        models.nextLectures.observe(this, Observer { res ->

            lectures.clear()
            lectures.addAll(res!!)
            checkDownloadVideo(res)
        })


        models.dataLoadState.observe(this, Observer { })
    }

    private fun getNextLectures(courseId: String) {

        var myObserable: Single<Sections>
        // A LinkedHashMap keeps the query parameters in insertion order: section_id, lecture_id,
        // page.
        val map = LinkedHashMap<String, String>()
        map["section_id"] = lecture.sectionId.toString()
        map["lecture_id"] = lecture.id.toString()
        map["page"] = page.toString()
        // Certificate courses use their own endpoint, with the same course id and parameters.
        if (isCertificateCourse) {
            myObserable = getMyApiService().getCertificateNextLectureBySection(
                "Bearer $token!!", courseId, map
            )
        } else {
            myObserable =
                getMyApiService().getNextLectureBySection("Bearer $token!!", courseId, map)
        }
        compositeDisposable.add(
            myObserable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Any earlier loading dialog is dismissed first. Without that, overwriting the
                    // reference would leave the old dialog on screen with nothing able to close
                    // it.
                    loadingDialog?.dismiss()
                    loadingDialog = MyDialogUty.showLoadingDialog(this)
                }
                .doAfterTerminate { loadingDialog?.dismiss() }
                .subscribe({
                    // An empty result leaves lectures and page unchanged.
                    if (it.lectures!!.isNotEmpty()) {
                        lectures.clear()
                        lectures.addAll(it.lectures!!)
                        // page advances only while below lastPage. With lastPage 3 it goes 0, 1,
                        // 2, 3 and then stays at 3, so later calls re-request the last page.
                        if (page < it.meta!!.lastPage!!) {
                            page = page + 1
                        }
                        Toast.makeText(this, it.sectionNameEn, Toast.LENGTH_SHORT).show()

                    }
                }, {

                    Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT).show()

                })

        )

    }

    /**
     * The adapter is rebuilt every time the user's downloaded-video list changes. It gets the
     * download list and the paged lectures together, so each row can be matched against local
     * downloads.
     */
    private fun checkDownloadVideo(pagedLectures: PagedList<Lecture>) {

        val viewModel =
            ViewModelProviders.of(this, DownloadVideoViewModelFactory(this.application!!))
                .get(DownloadVideoViewModel::class.java)
        // This throws if no user code is stored in Pref.
        viewModel.getAllVideos(Pref(this@LectureDetailActivity).userCode!!)
            .observe(this, object : Observer<List<DownloadVideoObject>> {
                override fun onChanged(list: List<DownloadVideoObject>?) {
                    // The title text depends on whether the user has any downloads. Both branches
                    // pass "Next Lectures" as the English text to MmUtils.
                    if (list!!.isNotEmpty()) {
                        nextLectureTitle.text = MmUtils(this@LectureDetailActivity).convert(
                            "\u1014\u1031\u102c\u1000\u103a\u1011\u1015\u103a\u101e\u1004\u103a\u1001\u1014\u103a\u1038\u1005\u102c \u1015\u102d\u102f\u1037\u1001\u103b\u1001\u103b\u1000\u103a\u1019\u103b\u102c\u1038",
                            "Next Lectures"
                        )
                        val adapter = NextLecturesAdapter(
                            this@LectureDetailActivity, list, lecture,
                            lectures, courseId, courseNameEn, courseNameMm, categoryNameEn,
                            categoryNameMm, trainerName, trainerNameMm, imageUrl, courseName,
                            courseType, purchaseCourse, isCertificateCourse
                        )
                        nextLectureLv.adapter = adapter
                        adapter.submitList(pagedLectures)
                    } else {

                        nextLectureTitle.text = MmUtils(this@LectureDetailActivity).convert(
                            "\u101e\u1004\u103a\u1001\u1014\u103a\u1038\u1005\u102c \u1015\u102d\u102f\u1037\u1001\u103b\u1001\u103b\u1000\u103a\u1019\u103b\u102c\u1038",
                            "Next Lectures"
                        )
                        val adapter = NextLecturesAdapter(
                            this@LectureDetailActivity, list, lecture,
                            lectures, courseId, courseNameEn, courseNameMm, categoryNameEn,
                            categoryNameMm, trainerName, trainerNameMm, imageUrl, courseName,
                            courseType, purchaseCourse, isCertificateCourse
                        )
                        nextLectureLv.adapter = adapter
                        adapter.submitList(pagedLectures)


                    }
                }

            })


    }

    private fun getPermissionForAudio() {
        // requestEach emits one result per permission. Only a grant starts the download. When a
        // rationale is due, the denial is only logged.
        RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe({ permission ->
                if (permission.granted) {
                    downloadAudio()
                    downloadAudioBtn.avoidDoubleClicks()
                } else if (permission.shouldShowRequestPermissionRationale) {
                    Log.d("Permission::", " shouldShowRequestPermissionRationale.")
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        12
                    )

                }

            })
    }

    private fun downloadAudio() {
        // Connectivity is checked before the URL, so offline users get a toast and no URL check
        // runs.
        isNetworkAvailable(this).let {
            if (!it) {
                Toast.makeText(
                    this, MmUtils(this).convert(
                        resources.getString(R.string.http_error_txt_mm),
                        resources.getString(R.string.http_error_txt)
                    ),
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else {
                // UrlChecking runs asynchronously on audioUrl. The download starts only when its
                // callback reports the URL as correct.
                UrlChecking(this@LectureDetailActivity, object : UrlChecking.Checking {
                    override fun checkUrl(correct: Boolean) {
                        if (correct) {
                            downloadAutoSetup()
                        } else {
                            MaterialDialog(this@LectureDetailActivity).show {
                                title(R.string.url_error_title)
                                message(R.string.url_error_message)
                            }
                        }
                    }
                }).execute(audioUrl)
            }
        }

    }

    var loadingProgressDialog: AlertDialog? = null

    private fun downloadAutoSetup() {

        // This is set before the dialog and the download start, so the progress callbacks see
        // "audio" as the file type.
        downloadFileType = "audio"
        showProgressDialog()
        if (download != null) {
            // An AsyncTask can be executed only once, so each run gets a fresh DownloadManager.
            // After a finished run the label is reset to "0%" so the last run's percentage isn't
            // shown.
            if (download?.status!! == AsyncTask.Status.FINISHED) {
                download = DownloadManager(this, this)
                download?.execute(audioUrl, downloadedAudioFileName)
                percentTv.text = "0%"
            } else {
                download = DownloadManager(this, this)
                download?.execute(audioUrl, downloadedAudioFileName)
            }
        }

    }


}
