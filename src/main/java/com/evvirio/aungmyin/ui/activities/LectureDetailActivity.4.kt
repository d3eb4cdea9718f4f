package com.evvirio.aungmyin.ui.activities

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.DownloadManager
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.avoidDoubleClicks
import com.evvirio.aungmyin.viewobjects.Lecture
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.io.File
import java.util.ArrayList

/**
 * Detail screen for one lecture: play, PDF and download actions. Receives download progress and
 * player events through the two interfaces.
 */
class LectureDetailActivity : AppCompatActivity(), DownloadManager.ProgressChange, Player.EventListener {

    lateinit var lectureDetailPb: ProgressBar
    lateinit var lecture: Lecture
    lateinit var videoBtn: Button
    lateinit var audioBtn: Button
    lateinit var pdfBtn: Button
    lateinit var downloadVideoBtn: ImageView
    lateinit var audioPlayerView: PlayerView
    var audioPlayer: ExoPlayer? = null

    private lateinit var bandwidthMeter: DefaultBandwidthMeter
    lateinit var dataSourceFactory: DefaultDataSourceFactory
    private lateinit var videoTrackSelectionFactory: AdaptiveTrackSelection.Factory
    lateinit var view: View
    private lateinit var loadingView: View
    private lateinit var downloadPb: ProgressBar
    private lateinit var percentTv: TextView
    private lateinit var progressTv: TextView
    private lateinit var fileSizeTv: TextView

    private lateinit var downloadAudioBtn: ImageView
    private lateinit var lectures: ArrayList<Lecture>
    private var purchaseCourse: Int? = null
    private lateinit var downloadCancelTv: TextView
    private var courseType: Int? = null
    private lateinit var nextLectureTitle: TextView
    private lateinit var nextLectureLv: RecyclerView
    private var courseId: Long = 1L
    private lateinit var courseName: String
    private lateinit var lectureTitle: String
    private lateinit var courseImage: ImageView
    private lateinit var courseNameTv: TextView
    private lateinit var trainerNameTv: TextView
    private lateinit var lectureTitleTv: TextView
    private lateinit var lectureDurationTv: TextView
    lateinit var token: String
    private var downloadFileType: String = ""
    private val document: String
    private lateinit var documentsFolder: File
    private lateinit var imageUrl: String
    lateinit var audioUrl: String
    private var downloadedVideoFileName: String = ""
    private var downloadedAudioFileName: String = ""
    private val downloadVideoFolderPath: String
    private lateinit var downloadVideoPath: File
    private var isCertificateCourse = false
    private var isDownloadedVideo = false

    private lateinit var trackSelector: DefaultTrackSelector
    private lateinit var courseNameEn: String
    private lateinit var courseNameMm: String
    private lateinit var categoryNameEn: String
    private lateinit var categoryNameMm: String
    private lateinit var trainerName: String
    private lateinit var trainerNameMm: String
    private lateinit var download: DownloadManager

    /**
     * Must run after the content view is set, since every findViewById below depends on it. Also
     * reads the launch intent and builds the player.
     */
    private fun initializeComponents() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        download = DownloadManager(applicationContext, this)
        courseImage = findViewById(R.id.ivLecture)
        courseNameTv = findViewById(R.id.tv_lecture_detail_course_name)
        trainerNameTv = findViewById(R.id.tv_lecture_trainer)
        lectureTitleTv = findViewById(R.id.tv_lecture_detail_title)
        lectureDurationTv = findViewById(R.id.tv_lecture_detail_duration)
        videoBtn = findViewById(R.id.btn_video)
        audioBtn = findViewById(R.id.btn_audio)
        downloadVideoBtn = findViewById(R.id.btn_download_video)
        downloadAudioBtn = findViewById(R.id.btn_download_audio)
        pdfBtn = findViewById(R.id.iv_pdf)
        lectureDetailPb = findViewById(R.id.progress_bar)
        nextLectureTitle = findViewById(R.id.tv_next_lectures_title)
        nextLectureLv = findViewById(R.id.lv_next_lectures)
        audioPlayerView = findViewById(R.id.pv_audio)
        nextLectureLv.layoutManager = LinearLayoutManager(this)
        nextLectureLv.setHasFixedSize(true)
        // The download dialog views are inflated once with no parent and reused for every
        // download. The progress widgets below belong to that view, not to the activity layout.
        view = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null)
        loadingView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
        downloadPb = view.findViewById(R.id.progressBar)
        percentTv = view.findViewById(R.id.tv_percent)
        progressTv = view.findViewById(R.id.tv_progress)
        fileSizeTv = view.findViewById(R.id.tv_fileSize)
        downloadCancelTv = view.findViewById(R.id.tv_cancel)

        audioBtn.isEnabled = true
        videoBtn.isEnabled = true
        lectureDurationTv.isFocusable = true

        documentsFolder = File(this.filesDir, document)
        if (!documentsFolder.exists()) {
            documentsFolder.mkdirs()
        }
        val pref = Pref(this)
        token = pref.token


        downloadVideoPath = File(this.filesDir, downloadVideoFolderPath)
        if (!downloadVideoPath.exists()) {
            downloadVideoPath.mkdirs()
        }
        // Cancelling hides the progress dialog and stops the running task. Only a PDF download
        // also removes its file here.
        downloadCancelTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                downloadAudioBtn.avoidDoubleClicks()
                lectureDetailPb.visibility = View.GONE
                dialog.hide()
                builder.setView(null)
                cancelAsyncTask()
                if (downloadFileType == "pdf") {
                    deletePdfFile()
                }
            }
        })
        lectures = ArrayList()
        //get data from intent
        val intent = intent
        if (intent.extras != null) {
            if (intent.hasExtra("lectures")) {
                lecture = intent.extras!!.get("lectures") as Lecture
            }
            if (intent.hasExtra("course_name")) {
                courseName = intent.extras!!.getString("course_name")!!
            }
            if (intent.hasExtra("course_type")) {
                courseType = intent.extras!!.getInt("course_type", 0)
            }
            if (intent.hasExtra("next_lectures")) {
                lectures.addAll(intent.extras!!.get("next_lectures") as ArrayList<Lecture>)
            }
            if (intent.hasExtra("course_id")) {
                // course_id must be put as a Long; an Int extra fails this cast. When the extra is
                // absent, courseId stays 1.
                courseId = intent.extras!!.get("course_id") as Long
            }
            if (intent.hasExtra("purchase_course")) {
                purchaseCourse = intent.extras!!.getInt("purchase_course")
            }
            if (intent.hasExtra("is_certificate_course")) {
                isCertificateCourse = intent.extras!!.getBoolean("is_certificate_course")
            }
            if (intent.hasExtra("course_name_en")) {
                courseNameEn = intent.extras!!.getString("course_name_en")!!
            }
            if (intent.hasExtra("course_name_mm")) {
                courseNameMm = intent.extras!!.getString("course_name_mm")!!
            }
            if (intent.hasExtra("category_name")) {
                categoryNameEn = intent.extras!!.getString("category_name")!!
            }
            if (intent.hasExtra("category_name_mm")) {
                categoryNameMm = intent.extras!!.getString("category_name_mm")!!
            }
            if (intent.hasExtra("trainer_name")) {
                trainerName = intent.extras!!.getString("trainer_name")!!
            }
            if (intent.hasExtra("trainer_name_mm")) {
                trainerNameMm = intent.extras!!.getString("trainer_name_mm")!!
            }
            if (intent.hasExtra("image_url")) {
                imageUrl = intent.extras!!.getString("image_url")!!
            }
        }
        // Every extra read into a lateinit field above must be present: courseName, categoryName*,
        // trainerName*, imageUrl and lecture are read below, and an unset one throws on first
        // access.
        supportActionBar?.title = courseName
        courseNameTv.text = mmUtils.convert("${categoryNameMm}\u1021\u1000\u103c\u1031\u102c\u1004\u103a\u1038", "About $categoryNameEn")
        // audioUrl is set only for lectures with an audio path. For other lectures it stays
        // uninitialized and must not be read.
        if (lecture.audioPath != null) {
            audioUrl = lecture.audioPath!!
        }

        bandwidthMeter = DefaultBandwidthMeter()
        videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)

        // The same bandwidth meter feeds the adaptive track selector and the data source factory,
        // so track choice is based on the throughput this player actually measures.
        audioPlayer = ExoPlayerFactory.newSimpleInstance(applicationContext, trackSelector)
        val userAgent = Util.getUserAgent(applicationContext, "E Learning")
        dataSourceFactory = DefaultDataSourceFactory(applicationContext, userAgent, bandwidthMeter)
        // A timeout of 0 keeps the controller on screen. Together with hide-on-touch disabled, the
        // audio controls stay visible.
        audioPlayerView.controllerShowTimeoutMs = 0
        audioPlayerView.controllerAutoShow = true
        audioPlayerView.requestFocus()
        audioPlayerView.showController()
        audioPlayerView.setControllerHideOnTouch(false)
        audioPlayerView.controllerAutoShow

        // Registers this activity for the Player.EventListener callbacks it implements. Without
        // it, player state changes are never delivered here.
        audioPlayer!!.addListener(this)

        lectureTitleTv.text = MmUtils(this).convert(lecture.name_mm, lecture.name!!)
        // lectureTitle holds whichever text convert chose for display, not necessarily
        // lecture.name.
        lectureTitle = lectureTitleTv.text.toString()
        trainerNameTv.text = mmUtils.convert(trainerNameMm, trainerName)

        GlideApp.with(this)
                .asBitmap()
                .placeholder(R.drawable.placeholder)
                .load(imageUrl)
                .into(courseImage)

        // Local file names come from the lecture name alone, e.g. "Intro" gives "Intro.mp4" and
        // "Intro.mp3". Two lectures with the same name therefore map to the same files.
        downloadedVideoFileName = "${lecture.name!!}.mp4"
        downloadedAudioFileName = "${lecture.name!!}.mp3"

        // With no duration, the label and both play buttons keep their layout text.
        lecture.duration?.let {
            val duration = getDuration(it)
            lectureDurationTv.text = duration
            videoBtn.text = "Play $duration"
            audioBtn.text = "Play $duration"
        }

        if (lecture.videoPath != null)
            videoBtn.visibility = View.VISIBLE
        if (lecture.audioPath != null)
            audioBtn.visibility = View.VISIBLE
        if (lecture.pdfPath != null)
            pdfBtn.visibility = View.VISIBLE
        // The audio download button is shown only when audioPath is non-null and non-empty and no
        // downloaded audio file exists yet.
        if (isDownloadAudioExist())
            downloadAudioBtn.visibility = View.GONE
        else if (lecture.audioPath == null) {
            downloadAudioBtn.visibility = View.GONE
        } else {
            when (lecture.audioPath) {
                "" -> downloadAudioBtn.visibility = View.GONE
                else -> downloadAudioBtn.visibility = View.VISIBLE
            }
        }
        // A downloaded file takes precedence over the link flag. Otherwise the button appears only
        // when isExistDownloadLink is exactly 1, so null or any other value hides it.
        if (isDownloadedVideoFileExisted()) {
            isDownloadedVideo = true
            downloadVideoBtn.visibility = View.GONE
        } else {
            if (lecture.isExistDownloadLink != 1)
                downloadVideoBtn.visibility = View.GONE
            else
                downloadVideoBtn.visibility = View.VISIBLE
        }

    }

}
