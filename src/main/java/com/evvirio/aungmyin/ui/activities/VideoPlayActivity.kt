/*
 * Plays one course video full screen with ExoPlayer and pauses it at timed quiz points. A file
 * named by the intent is copied without its first 32 bytes into a private temp file and played
 * from there; otherwise the intent's HLS URL is streamed. onCreate builds the player and starts
 * playback, onPause releases the player, and onResume rebuilds it at the saved position. A Handler
 * runs updateProgress every second: when the position enters an interactive's start–end window, it
 * shows a take-quiz overlay, and the dialog callbacks then resume playback and drop that marker
 * from the time bar. On back, the position and watched time are posted to the server.
 */
package com.evvirio.aungmyin.ui.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.OnRelatedCertiItemClickListener
import com.evvirio.aungmyin.adapters.OnRelatedItemClickListener
import com.evvirio.aungmyin.adapters.RelatedCertiCoursesAdapter
import com.evvirio.aungmyin.adapters.RelatedCoursesAdapter
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.DebugLog
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.Rabbit
import com.evvirio.aungmyin.utils.SimpleGestureFilter
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.utils.ui.InteractiveDialog
import com.evvirio.aungmyin.utils.ui.QuizResultDialog
import com.evvirio.aungmyin.view.InteractiveMvpView
import com.evvirio.aungmyin.viewmodels.LiveDataTimerViewModel
import com.evvirio.aungmyin.viewmodels.RelatedCertiCourseViewModel
import com.evvirio.aungmyin.viewmodels.RelatedCertiCoursesViewModelFactory
import com.evvirio.aungmyin.viewmodels.RelatedCourseViewModel
import com.evvirio.aungmyin.viewmodels.RelatedCoursesViewModelFactory
import com.evvirio.aungmyin.viewobjects.Answer
import com.evvirio.aungmyin.viewobjects.Interactive
import com.evvirio.aungmyin.viewobjects.InteractiveAnswer
import com.evvirio.aungmyin.viewobjects.InteractiveList
import com.evvirio.aungmyin.viewobjects.RecentVideoPost
import com.evvirio.aungmyin.viewobjects.RelatedCertiCourse
import com.evvirio.aungmyin.viewobjects.RelatedCourse
import com.blankj.utilcode.util.NetworkUtils
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.PlaybackPreparer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.gson.JsonIOException
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.Random
import java.util.concurrent.TimeUnit

import me.myatminsoe.mdetect.MDetect

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import com.evvirio.aungmyin.viewobjects.WatchingDurationResponse

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** An activity that plays media using [SimpleExoPlayer].  */
class VideoPlayActivity : AppCompatActivity(), PlaybackPreparer, Player.EventListener, OnRelatedItemClickListener,
    SimpleGestureFilter.SimpleGestureListener, OnRelatedCertiItemClickListener, InteractiveMvpView, View.OnClickListener,
    InteractiveDialog.InteractiveDialogCallback, QuizResultDialog.QuizResultDialogCallback {

    /**
     * Built on first use because it needs the activity as its Context.
     */
    private val mmUtil: MmUtils by lazy { MmUtils(this) }
    private val preference: Pref by lazy { Pref(this) }

    /**
     * Returns the [SimpleExoPlayer] of the activity, if it has already been initialized.
     */
    private var player: ExoPlayer? = null
    /**
     * Created once in initializeExoPlayer and shared by every HLS and progressive source,
     * including the ones built after the player is rebuilt in onResume.
     */
    private lateinit var dataSourceFactory: DefaultDataSourceFactory
    private val apiService: ELearningApi by lazy { ELearningApi.create(this@VideoPlayActivity) }

    /**
     * Downloaded file at filesDir/documents/data/<download_video_name>; readFile copies it from
     * here.
     */
    private lateinit var originalFilePath: File
    /**
     * Playable copy at filesDir/documents/temp/<download_video_name>, written by readFile without
     * the source's first 32 bytes. onCreate always assigns it, so it is non-null from then on.
     */
    private var tempFilePath: File? = null
    private lateinit var bandwidthMeter: DefaultBandwidthMeter
    private lateinit var videoTrackSelectionFactory: AdaptiveTrackSelection.Factory
    /**
     * Sent to the interactive, recent-video and watching-duration requests; it stays 0 when the
     * intent has no video_id extra.
     */
    private var videoId: Int = 0

    /**
     * HLS stream address from the intent. When it is set, initializePlayer prefers it over the
     * temp file.
     */
    private var videoUrl: String? = null

    private lateinit var videoSourceOne: ProgressiveMediaSource
    private lateinit var playerView: PlayerView
    internal lateinit var userIDTv: AppCompatTextView

    private lateinit var videoLoading: ProgressBar
    private var viewModel: RelatedCourseViewModel? = null
    private var viewModelCerti: RelatedCertiCourseViewModel? = null
    private lateinit var relatedAdapter: RelatedCoursesAdapter
    private lateinit var relatedCertiAdapter: RelatedCertiCoursesAdapter
    /**
     * Related courses are only loaded when this is non-zero.
     */
    private var courseId: Int = 0
    private var sectionId: Int = 0

    private lateinit var trackSelector: DefaultTrackSelector
    /**
     * Saved by releasePlayer and applied by initializePlayer, so a rebuilt player keeps the
     * earlier play/pause choice.
     */
    private var playWhenReady = true
    /**
     * Window index saved by releasePlayer and used for the seek in initializePlayer.
     */
    private var currentWindow: Int = 0
    /**
     * Position in milliseconds saved by releasePlayer. When it is above 0, it wins over
     * currentProgress on the next initializePlayer.
     */
    private var playbackPosition: Long = 0
    /**
     * The intent's current_progress, which the play methods convert from seconds to milliseconds
     * before seeking; postRecent later stores the player position here in milliseconds.
     */
    private var currentProgress: Long = 0

    private lateinit var titleLayout: RelativeLayout
    private lateinit var titleTv: TextView
    private lateinit var backBtn: ImageView
    private var videoTitle: String = ""
    private var downloadVideoName: String = ""
    /**
     * Receives touches from bottomView; onSwipe and onDoubleTap only log.
     */
    private var sampleGestureFilter: SimpleGestureFilter? = null
    private var isCertificateCourse: Boolean = false
    /**
     * Set once a downloaded copy starts; onBackPressed then skips the recent-progress post and the
     * RESULT_OK reply.
     */
    private var isPalyedDownloadedVideo: Boolean = false
    /**
     * Runs updateProgress. It is replaced by a new Handler each time playback starts.
     */
    private var progressHandler: Handler = Handler()
    /**
     * Resolved against filesDir, not external storage.
     */
    private val downloadVideoFolderPath = "documents/data"

    private val tempVideo = "documents/temp"
    private lateinit var tempFolder: File

    /**
     * Its elapsedTime feeds watchingTime once watchingTimeSubscribe runs.
     */
    private var mLiveDataTimerViewModel: LiveDataTimerViewModel? = null
    /**
     * Seconds from the timer; onBackPressed caps it at the player position before sending it.
     */
    private var watchingTime: Long = 0
    /**
     * Starts empty, so updateProgress only keeps rescheduling itself until getInteractiveData
     * fills it.
     */
    private var interactiveList : List<Interactive> = ArrayList()

    /**
     * Assigned in playDownloadedVideo or the HLS start method; onResume checks isInitialized
     * before reposting it.
     */
    private lateinit var updateProgressAction: Runnable
    private lateinit var takeQuizOverlay: RelativeLayout
    private lateinit var takeQuizBtn: Button
    /**
     * Index into adGroupTimeMs of the overlay on screen, or -1 before any is shown; the take-quiz
     * button passes it to the dialog.
     */
    private var shownAdsIndex: Int = -1

    private lateinit var timeBar: DefaultTimeBar
    /**
     * Marker times in milliseconds, one per interactive with a startTime. Index i here matches
     * index i in playAdGroup, and both lists lose entry i together when a quiz finishes.
     */
    private lateinit var adGroupTimeMs: ArrayList<Long>
    /**
     * Played flags for the markers; every entry starts as false.
     */
    private lateinit var playAdGroup: ArrayList<Boolean>

    /**
     * True from showTakeQuizView until a finish callback consumes it; only then is a marker
     * removed.
     */
    private var shownAd = false
    /**
     * Index removed from both marker lists by the finish callbacks.
     */
    private var adIndex = -1

    /**
     * The interactive whose time window is active. It is null between windows and after a quiz is
     * finished.
     */
    var cInterActive: Interactive? = null
    private lateinit var currentInteractive: Interactive

    /**
     * The last finished interactive, so updateProgress does not pick it again while the position
     * is still inside its window.
     */
    var oldInterActive: Interactive? = null

    private var videoEnded = false

    /**
     * Gesture results from bottomView are only logged.
     */
    override fun onSwipe(direction: Int) {
        DebugLog().i("RelatedSwipe::$direction")
    }

    override fun onDoubleTap() {
        DebugLog().i("RelatedDouble::2")
    }

    /**
     * Opens the detail screen for the tapped related course and closes the player. finish() also
     * triggers onPause, which releases the player.
     */
    override fun onItemClickedListener(relatedCourse: RelatedCourse) {
        DebugLog().i("RelatedCourse::$relatedCourse")
        val courseDetailIntent = Intent(this, CourseDetailActivity::class.java)
        courseDetailIntent.putExtra("relatedCourse", relatedCourse)
        startActivity(courseDetailIntent)
        finish()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // BUFFERING dims the video to half opacity and shows the spinner, and READY restores both.
        // ENDED goes through onBackPressed, so finishing the video posts progress just like
        // leaving it by hand.
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                videoLoading.visibility = View.VISIBLE
                playerView.alpha = 0.5f
            }
            Player.STATE_READY -> {
                videoLoading.visibility = View.GONE
                playerView.alpha = 1.0f
            }
            Player.STATE_ENDED -> {
                onBackPressed()
            }
        }
    }

    /**
     * interface methods implementation
     */
    override fun preparePlayback() {
    }

    /**
     * lifecycle methods implementation
     */
    override fun onPause() {
        // Releasing on every pause frees the decoder while in the background. Because player is
        // then null, updateProgress ends its polling until onResume rebuilds the player.
        super.onPause()
        releasePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // player is usually already null here after onPause, so this only acts if the activity is
        // destroyed without pausing.
        player?.release()
    }

    private fun releasePlayer() {
        if (player != null) {
            // Captures window, play state and position before release so initializePlayer can
            // continue from the same point.
            currentWindow = player!!.currentWindowIndex
            playWhenReady = player!!.playWhenReady
            playbackPosition = player!!.currentPosition

            player!!.playWhenReady = false
            player!!.playbackState
            player!!.release()
            // Nulling the field marks the player as gone for initializePlayer, updateProgress and
            // the download thread's callback.
            player = null
        }
    }

    private fun initializePlayer() {
        // Does nothing on the first onResume, because initializeExoPlayer has already built a
        // player; it only rebuilds after releasePlayer.
        if (player == null) {
            trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
            player = SimpleExoPlayer.Builder(applicationContext).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build()
            player!!.addListener(this)
            playerView.player = player
            player!!.playWhenReady = playWhenReady
            // A position saved at pause wins. Otherwise the intent's progress is used, and with
            // neither set the player starts at 0.
            if (playbackPosition > 0) {
                player!!.seekTo(currentWindow, playbackPosition)
            } else if (currentProgress > 0) {
                player!!.seekTo(currentWindow, currentProgress)
            }

            // A fresh CookieManager is never identical to the current default, so each call
            // installs a new accept-all default handler for URL connections.
            val cookieManager = CookieManager()
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
            if (CookieHandler.getDefault() !== cookieManager) {
                CookieHandler.setDefault(cookieManager)
            }

            // The stream URL wins when both it and the temp file are set; the temp file is played
            // as a progressive file.
            if (videoUrl != null) {
                val mediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl))
                player!!.prepare(mediaSource, false, false)
            } else if (tempFilePath != null) {
                videoSourceOne = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.fromFile(tempFilePath)))
                player!!.prepare(videoSourceOne, false, false)
            }
        }
    }

    /**
     * Accessors for the related-course ViewModels, which apiRelated and apiRelatedCerti also
     * assign.
     */
    fun getViewModel(): RelatedCourseViewModel? {
        return viewModel
    }

    fun setViewModel(viewModel: RelatedCourseViewModel?) {
        this.viewModel = viewModel
    }

    fun getViewModelCerti(): RelatedCertiCourseViewModel? {
        return viewModelCerti
    }

    fun setViewModelCerti(viewModelCerti: RelatedCertiCourseViewModel?) {
        this.viewModelCerti = viewModelCerti
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: animateViewBound needs userIDTv, and the player views must exist before
        // initializeExoPlayer and the playback calls.
        setContentView(R.layout.activity_video_play)
        setSupportActionBar(findViewById(R.id.toolbar))
        userIDTv = findViewById(R.id.userid_tv)
        animateViewBound()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.hide()
        hideSystemUI()

        // Scoped to this activity, so the timer outlives configuration changes.
        mLiveDataTimerViewModel =  ViewModelProvider(this).get(LiveDataTimerViewModel::class.java)

        sampleGestureFilter = SimpleGestureFilter(this, this)

        // Extras are read only when present, so missing ones keep the field defaults (0, empty
        // string, false, null).
        if (intent.hasExtra("video_url")) {
            if (intent.getStringExtra("video_url") != null)
                videoUrl = intent.getStringExtra("video_url")
        }
        if (intent.hasExtra("video_id")) {
            videoId = intent.getIntExtra("video_id", 0)
        }

        if (intent.hasExtra("current_progress")) {
            currentProgress = intent.extras!!.getLong("current_progress")
        }
        if (intent.hasExtra("course_id")) {
            // course_id must be put as a Long; the cast fails for an Int extra.
            courseId = (intent.extras?.get("course_id") as Long).toInt()
        }
        if (intent.hasExtra("video_title")) {
            videoTitle = intent.getStringExtra("video_title")
        }
        if (intent.hasExtra("is_certificate_course")) {
            isCertificateCourse = intent.extras!!.getBoolean("is_certificate_course")
        }
        if (intent.hasExtra("download_video_name")) {
            downloadVideoName = intent.getStringExtra("download_video_name")
        }
        if (intent.hasExtra("section_id")) {
            sectionId = intent.getIntExtra("section_id", 0)
        }

        // The flag is saved to Pref before any request is made.
        preference.setIsCertificateCourse(isCertificateCourse)

        // mkdirs creates both documents and temp under filesDir when they are missing.
        tempFolder = File(filesDir, tempVideo)
        if (!tempFolder.exists()) {
            tempFolder.mkdirs()
        }

        relatedAdapter = RelatedCoursesAdapter(this)
        relatedCertiAdapter = RelatedCertiCoursesAdapter(this)

        val videoFolder = File(filesDir, downloadVideoFolderPath)
        Environment.getExternalStoragePublicDirectory(videoFolder.absolutePath)
        originalFilePath = File(videoFolder, downloadVideoName)

        // Same file name as the download, so each video gets its own temp copy and a replay
        // overwrites it.
        tempFilePath = File(tempFolder, downloadVideoName)

        playerView = findViewById(R.id.player_view)
        videoLoading = findViewById(R.id.pb_video_loading)

        titleLayout = findViewById(R.id.rl_title)
        titleTv = findViewById(R.id.tv_course_video_title)
        backBtn = findViewById(R.id.btn_video_close)
        playerView.requestFocus()
        titleLayout.visibility = View.GONE
        // The title bar follows the playback controls: it shows the video title while they are
        // visible and hides with them.
        playerView.setControllerVisibilityListener(object : PlayerControlView.VisibilityListener {
            override fun onVisibilityChange(visibility: Int) {
                if (playerView.isControllerVisible) {
                    titleLayout.visibility = View.VISIBLE
                    titleTv.text = videoTitle
                } else {
                    titleLayout.visibility = View.GONE
                }
            }
        })

        // Must run before playback starts, because it creates player and dataSourceFactory, which
        // the play methods use with !!.
        initializeExoPlayer()

        // FLAG_SECURE keeps the window out of screenshots and screen recordings, and
        // KEEP_SCREEN_ON stops the display from sleeping during playback.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Shows a notice dialog only when the mobile network is connected.
        ALERT.showAlert(this)
        // The downloaded copy is used only when its file exists and its path contains .mp4;
        // otherwise the stream URL is played if present.
        if (originalFilePath.exists()) {
            val filePath = originalFilePath.absolutePath
            if (filePath.contains(".mp4")) {
                // The file is in app-private storage, so the copy and playback start whatever the
                // permission result. When the rationale is no longer offered, the request is sent
                // again with request code 12.
                RxPermissions(this)
                    .requestEach(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { permission ->
                        Thread {
                            // The copy runs off the main thread. Playback is posted back to the UI
                            // thread, and only while the activity is alive and still has a player.
                            readFile()
                            runOnUiThread {
                                if (!isDestroyed && player != null) {
                                    playDownloadedVideo()
                                }
                            }
                        }.start()
                        if (!permission.granted && !permission.shouldShowRequestPermissionRationale) {
                            ActivityCompat.requestPermissions(
                                this@VideoPlayActivity,
                                arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                12
                            )
                        }
                    }
            } else {
                if (videoUrl != null) {
                    playVideoFromVimeo()
                }
            }
        } else {
            if (videoUrl != null) {
                playVideoFromVimeo()
            }
        }

        // Stops playback before leaving so no audio plays during the exit.
        backBtn.setOnClickListener {
            player!!.stop()
            onBackPressed()
        }
        var currentX = 0f
        var currentY = 0f
        // The listener returns the negation of the gesture filter's result, so events the filter
        // consumes are reported as not handled.
        findViewById<ConstraintLayout>(R.id.bottomView).setOnTouchListener { v, event -> !sampleGestureFilter!!.onTouchEvent(event) }
        val onRelatedScrollListener = object : RecyclerView.OnItemTouchListener {
            // A release near the top (y < 100) slides the related panel up to offset 0. A release
            // below y = 400 slides it down by R.dimen.distance and turns off controller auto-show.
            // While a fling is settling above y = 400, the event is taken from the list.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                currentX = e.x
                currentY = e.y
                val distance = resources.getDimensionPixelSize(R.dimen.distance)
                if (e.y < 100 && e.action == MotionEvent.ACTION_UP) {
                    findViewById<ConstraintLayout>(R.id.bottomView).animate().translationY(
                        0f
                    ).setInterpolator(AccelerateDecelerateInterpolator()).start()
                } else {

                    if (rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING && e.y < 400.0f) {
                        isAClick(currentX, e.x, currentY, e.y)
                        return true
                    } else if (e.y > 400 && e.action == MotionEvent.ACTION_UP) {
                        findViewById<ConstraintLayout>(R.id.bottomView).animate().translationY(
                            distance.toFloat()
                        ).setInterpolator(AccelerateDecelerateInterpolator()).start()
                        playerView.setControllerAutoShow(false)
                        return true
                    }
                }
                return false

            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        }
        findViewById<RecyclerView>(R.id.rvRelatedCourse).addOnItemTouchListener(onRelatedScrollListener)

        // The related panel starts hidden.
        findViewById<ConstraintLayout>(R.id.bottomView).visibility = View.GONE

        initializeInteractiveComponents()
    }

    /**
     * Must run after playerView is set, because the time bar is looked up inside the player view.
     */
    private fun initializeInteractiveComponents() {
        takeQuizOverlay = findViewById(R.id.takeQuizOverlay)
        takeQuizBtn = findViewById(R.id.btnTakeQuiz)

        takeQuizBtn.setOnClickListener(this)
        val takeQuizText = getString(R.string.take_quiz_text_mm)
        val takeQuizTextUni = getString(R.string.take_quiz_text)
        // The button text is chosen from the two string resources by mmUtil.convert.
        takeQuizBtn.text = mmUtil.convert(takeQuizText, takeQuizTextUni)

        timeBar = playerView.findViewById(R.id.exo_progress)

        getInteractiveList(preference.getToken())
    }

    /**
     * Posts {"status": 2} for certificate courses or {"status": 1} otherwise, with the bearer
     * token and videoId. A successful body goes to getInteractiveData, which sets up the markers.
     */
    private fun getInteractiveList(token : String) {
        try {
            val jObjectItem = JSONObject()
            if (isCertificateCourse) {
                jObjectItem.put("status", 2)
            } else
                jObjectItem.put("status", 1)

            val jItemBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jObjectItem.toString()
            )
            var call = apiService.getInteractive(
                "Bearer " + token,
                videoId,
                jItemBody
            )
            showLoading()

            call.enqueue(object : Callback<InteractiveList> {
                override fun onResponse(call: Call<InteractiveList>, response: Response<InteractiveList>) {
                    if (response.isSuccessful()) {
                        hideLoading()
                        getInteractiveData(response.body())
                    } else {
                        // A 500 is only logged. Other error bodies go to checkTokenExpired with
                        // the status code.
                        if (response.raw().code() == 500) {
                            DebuggingLog.logError("Server response::failed")
                        } else if (response.errorBody() != null) {
                            val resBody = response.errorBody()!!.string()
                            checkTokenExpired(this@VideoPlayActivity, resBody, response.code())
                        }
                    }
                }


                override fun onFailure(call: Call<InteractiveList>, t: Throwable) {
                    // On failure a toast is shown only when the device is offline; other failures
                    // are silent.
                    if (!isNetworkAvailable(this@VideoPlayActivity)) {
                        Toast.makeText(
                            this@VideoPlayActivity,
                            "Can't connection internet Connection",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
        } catch (e: JsonIOException) {
            e.printStackTrace()
        }
    }

    /**
     * True when the pointer moved at most 5 px on both axes; for example, (10,10) to (14,16) gives
     * dx 4 and dy 6, so the result is false.
     */
    private fun isAClick(startX: Float, endX: Float, startY: Float, endY: Float): Boolean {
        val differenceX = Math.abs(startX - endX)
        val differenceY = Math.abs(startY - endY)
        return !(differenceX > 5 || differenceY > 5)
    }

    /**
     * Shows related courses in a one-row horizontal grid, or hides the panel when there is no
     * course id.
     */
    private fun initRelated() {
        if (courseId != 0) {
            findViewById<RecyclerView>(R.id.rvRelatedCourse).layoutManager =
                GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.rvRelatedCourse).adapter = relatedAdapter
            apiRelated(courseId)
        } else {
            findViewById<ConstraintLayout>(R.id.bottomView).visibility = View.GONE
        }
    }

    /**
     * Same as initRelated, but with the certificate adapter and ViewModel.
     */
    private fun initRelatedCerti() {
        if (courseId != 0) {
            findViewById<RecyclerView>(R.id.rvRelatedCourse).layoutManager =
                GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.rvRelatedCourse).adapter = relatedCertiAdapter
            apiRelatedCerti(courseId)
        } else {
            findViewById<ConstraintLayout>(R.id.bottomView).visibility = View.GONE
        }
    }

    private fun apiRelatedCerti(courseId: Int) {
        // Clears the stored related certificate course before loading fresh ones.
        Pref(this).setRealtedCertiCourse(null)
        viewModelCerti = ViewModelProviders.of(
            this, RelatedCertiCoursesViewModelFactory(
                this,
                Pref(this).token,
                courseId
            )
        ).get(RelatedCertiCourseViewModel::class.java)
        if (viewModelCerti != null) {
            // Observation is tied to this activity's lifecycle. A non-empty page list is submitted
            // to the adapter; a null or empty one hides the panel.
            viewModelCerti!!.relatedCertiCourses.observe(this,
                Observer<PagedList<RelatedCertiCourse>> { it ->
                    if (it != null) {
                        if (it!!.size > 0) {
                            relatedCertiAdapter.submitList(it!!)
                        } else {
                            findViewById<ConstraintLayout>(R.id.bottomView).visibility = View.GONE
                        }
                    } else {
                        findViewById<ConstraintLayout>(R.id.bottomView).visibility = View.GONE
                    }
                })
        }
    }

    private fun apiRelated(courseId: Int) {
        // Clears the stored related course before loading, like apiRelatedCerti.
        Pref(this).setRelatedCoure(null)
        viewModel = ViewModelProviders.of(
            this,
            RelatedCoursesViewModelFactory(
                this,
                Pref(this).token,
                courseId
            )
        ).get(
            RelatedCourseViewModel::class.java
        )
        if (viewModel != null) {
            // Same rule as the certificate list: a list with items is shown and an empty or null
            // one hides bottomView.
            viewModel!!.relatedCourses.observe(this,
                Observer<PagedList<RelatedCourse>> {
                    if (it != null) {
                        if (it!!.size > 0) {
                            relatedAdapter.submitList(it)
                        } else {
                            findViewById<ConstraintLayout>(R.id.bottomView).visibility = View.GONE
                        }
                    } else {
                        findViewById<ConstraintLayout>(R.id.bottomView).visibility = View.GONE
                    }
                })
        }
    }

    /**
     * Builds the first player and the shared data source factory. The bandwidth meter and track
     * selection factory are reused by initializePlayer when it builds a new player.
     */
    private fun initializeExoPlayer() {
        bandwidthMeter = DefaultBandwidthMeter()
        videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        player = SimpleExoPlayer.Builder(applicationContext).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build()
        val euApp = "E Learning"
        // The user agent is built from the application context plus the name "E Learning".
        val userAgent = Util.getUserAgent(applicationContext, euApp)
        dataSourceFactory = DefaultDataSourceFactory(
            applicationContext, userAgent, bandwidthMeter
        )
        // The activity is registered as a listener on this player and on each rebuilt one.
        player!!.addListener(this)
    }

    /**
     * Plays the temp copy made by readFile. Unlike the stream path, it does not subscribe to the
     * watching timer, so watchingTime stays 0 and onBackPressed sends no duration for a downloaded
     * video.
     */
    private fun playDownloadedVideo() {
        val cookieManager = CookieManager()
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        if (CookieHandler.getDefault() !== cookieManager) {
            CookieHandler.setDefault(cookieManager)
        }

        videoSourceOne = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.fromFile(tempFilePath)))
        player!!.prepare(videoSourceOne, false, false)
        playerView.setKeepContentOnPlayerReset(true)
        player!!.playWhenReady = true
        //set player to the view.
        playerView.player = player
        if (player!!.playWhenReady) {
            videoLoading.visibility = View.GONE
        }
        // currentProgress holds seconds here; for example, 90 becomes a seek to 90000 ms. With no
        // progress the player seeks to 0 and prepares the source again.
        if (currentProgress != 0L) {
            val progress = TimeUnit.SECONDS.toMillis(currentProgress)
            player!!.seekTo(0, progress)
        } else {
            player!!.seekTo(0, 0)
            player!!.prepare(videoSourceOne, false, false)
        }

        // Makes onBackPressed skip the recent-progress post and the result intent.
        isPalyedDownloadedVideo = true

        progressHandler = Handler()

        // The runnable reads interactiveList at run time, so markers that arrive after playback
        // starts are still seen.
        updateProgressAction = Runnable {
            updateProgress(interactiveList)
        }
        progressHandler.postDelayed(updateProgressAction, 1000.toLong())
    }

    /**
     * Observes the timer with this activity's lifecycle, so updates stop once the activity is
     * destroyed.
     */
    private fun watchingTimeSubscribe(){
        val elapsedTimeObserver = Observer<Long>{ elapsedTimeInSeconds ->
            watchingTime = elapsedTimeInSeconds
        }
        mLiveDataTimerViewModel!!.elapsedTime.observe(this, elapsedTimeObserver)
    }

    /**
     * Streams videoUrl as HLS. It follows the same steps as playDownloadedVideo, but starts the
     * watching timer and does not set isPalyedDownloadedVideo.
     */
    private fun playVideoFromVimeo() {

        val cookieManager = CookieManager()
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        if (CookieHandler.getDefault() !== cookieManager) {
            CookieHandler.setDefault(cookieManager)
        }

        val videoSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl))
        player!!.prepare(videoSource, false, false)
        playerView.setKeepContentOnPlayerReset(true)
        player!!.playWhenReady = true
        //set player to the view.
        playerView.player = player
        if (player!!.playWhenReady) {
            videoLoading.visibility = View.GONE
        }
        // Intent progress is in seconds: 45 becomes a seek to 45000 ms.
        if (currentProgress != 0L) {
            val progress = TimeUnit.SECONDS.toMillis(currentProgress)
            player!!.seekTo(0, progress)
        } else {
            player!!.seekTo(0, 0)
            player!!.prepare(videoSource, false, false)
        }

        // From here on, watchingTime follows the timer's elapsedTime.
        watchingTimeSubscribe()

        progressHandler = Handler()

        updateProgressAction = Runnable {
            updateProgress(interactiveList)
        }
        // The first check runs one second after playback starts.
        progressHandler.postDelayed(updateProgressAction, 1000.toLong())

    }

    /**
     * Runs once a second on progressHandler while a player exists. With no active window it looks
     * for an interactive whose [startTime, endTime] contains the position. With an active one it
     * either ends it or shows the overlay for the marker inside it.
     */
    private fun updateProgress(interActiveList:List<Interactive>) {
        // An empty list keeps polling while a player exists. The runnable reads the
        // interactiveList field when it runs, so a run that fires before the interactive response
        // arrives is followed by another one.
        if (interActiveList.isEmpty()) {
            if (player != null)
                progressHandler.postDelayed(updateProgressAction, 1000.toLong())
            return
        }
        // A released player, set to null in onPause, ends the polling until onResume posts
        // another run.
        val player = player ?: return
        val playbackState = player.playbackState
        // The checks are skipped while paused (for example during a quiz dialog) or buffering, but
        // polling carries on.
        if (player.playWhenReady && playbackState == Player.STATE_READY) {
            val currentPos = player.currentPosition
            Log.d("oUTCurrentPosition::",currentPos.toString())
            Log.d("oUT1CurrentPosition::",cInterActive.toString())

            if (cInterActive == null) {
                for (item in interActiveList) {
                    Log.d("CurrentPosition::",currentPos.toString())
                    Log.d("InterCurrentPosition::",item.startTime.toString())
                    val startTime = item.startTime!!.toLong()
                    val endTime = item.endTime!!.toLong()
                    // Both ends are inclusive: with start 30000 and end 45000, positions 30000
                    // through 45000 count as inside.
                    val show: Boolean = !(startTime > currentPos || endTime < currentPos)
                    if (show) {
                        // A window that was just finished is skipped even while the position is
                        // still inside it.
                        if (oldInterActive != item) {
                            cInterActive = item
                            progressHandler.postDelayed(updateProgressAction, 1000.toLong())
                            break
                        }

                    }
                }
                if(cInterActive == null){
                    // When no window matches and markers remain, queued runs are cleared and one
                    // new run is posted with a fresh runnable.
                    if (playAdGroup.size > 0) {
                        progressHandler.removeCallbacks(updateProgressAction)
                        updateProgressAction = Runnable {
                            updateProgress(interActiveList)
                        }
                        progressHandler.postDelayed(updateProgressAction, 1000.toLong())
                    }
                }
            } else {
                // Leaving the window past endTime hides the overlay and frees the slot, so the
                // next window can be found.
                if (currentPos >= cInterActive!!.endTime!!) {
                    hideTakeQuizView()
                    cInterActive = null
                }
            }
                // index counts every marker, so it stays the marker's position in adGroupTimeMs;
                // for markers [10000, 30000, 60000] and a window of 30000–45000, the overlay is
                // shown with index 1.
                if(cInterActive != null) {
                    val interactive = cInterActive!!
                    var index = 0
                    adGroupTimeMs.forEach { adMs ->

                        val show: Boolean =
                            !(interactive.startTime!! > adMs || interactive.endTime!! < adMs)
                        Log.d("Show Position::", show.toString())
                        if (adMs >= interactive.startTime!! && adMs <= interactive.endTime!!) {
                            currentInteractive = interactive

                            showTakeQuizView(index++)
                            Log.d("showAd Position::", show.toString())
                        } else {
                            index++
                        }
                    }
                }

        }
        // This is the steady once-a-second reschedule that keeps polling going while a player
        // exists.
        progressHandler.postDelayed(updateProgressAction, 1000.toLong())

    }

    private fun hideTakeQuizView() {
        takeQuizOverlay.visibility = View.GONE
    }

    /**
     * Records the marker index for the finish callbacks and marks the overlay as shown before it
     * is placed and made visible.
     */
    private fun showTakeQuizView(index: Int) {
        shownAdsIndex = index
        shownAd = true
        changeTakeQuizLayout()
        takeQuizOverlay.visibility = View.VISIBLE
    }

    /**
     * Constrains the overlay to the parent edges named by currentInteractive.position; for
     * example, "top_center" pins top, start and end. An unknown value adds no constraints. The
     * margins are 8 pixels, not dp.
     */
    private fun changeTakeQuizLayout() {
        val layoutParams = takeQuizOverlay.layoutParams
        val newLayoutParams = ConstraintLayout.LayoutParams(layoutParams)
        when (currentInteractive.position) {
            "bottom_right" -> {
                newLayoutParams.endToEnd = PARENT_ID
                newLayoutParams.bottomToBottom = PARENT_ID
            }
            "bottom_center" -> {
                newLayoutParams.endToEnd = PARENT_ID
                newLayoutParams.startToStart = PARENT_ID
                newLayoutParams.bottomToBottom = PARENT_ID
            }
            "center" -> {
                newLayoutParams.topToTop = PARENT_ID
                newLayoutParams.endToEnd = PARENT_ID
                newLayoutParams.startToStart = PARENT_ID
                newLayoutParams.bottomToBottom = PARENT_ID
            }
            "top_center" -> {
                newLayoutParams.topToTop = PARENT_ID
                newLayoutParams.endToEnd = PARENT_ID
                newLayoutParams.startToStart = PARENT_ID
            }
            "top_left" -> {
                newLayoutParams.topToTop = PARENT_ID
                newLayoutParams.startToStart = PARENT_ID
            }
            "bottom_left" -> {
                newLayoutParams.startToStart = PARENT_ID
                newLayoutParams.bottomToBottom = PARENT_ID
            }
            "top_right" -> {
                newLayoutParams.topToTop = PARENT_ID
                newLayoutParams.endToEnd = PARENT_ID
            }
            "center_right" -> {
                newLayoutParams.topToTop = PARENT_ID
                newLayoutParams.endToEnd = PARENT_ID
                newLayoutParams.bottomToBottom = PARENT_ID
            }
            "center_left" -> {
                newLayoutParams.topToTop = PARENT_ID
                newLayoutParams.startToStart = PARENT_ID
                newLayoutParams.bottomToBottom = PARENT_ID
            }
        }
        newLayoutParams.setMargins(8, 8, 8, 8)
        takeQuizOverlay.layoutParams = newLayoutParams
    }

    /**
     * Re-applies sticky immersive mode whenever the window regains focus, for example after a
     * dialog closes, because the system bars return while focus is away.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    private fun hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    /**
     * The toolbar's Up item acts like Back; the item then also goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            when (it.itemId) {
                android.R.id.home -> onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Every way out (Back key, Up, the close button, and the end of the video) comes through here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // Only streamed videos post the recent position and return RESULT_OK with video_changes =
        // true to the caller.
        if (!isPalyedDownloadedVideo) {

            player!!.stop()

            postRecent()
            val homeIntent = Intent()
            homeIntent.putExtra("video_changes", true)
            setResult(Activity.RESULT_OK, homeIntent)
            finish()
        }

        // The smaller of watchingTime and the player position, both in seconds, is sent. Nothing is
        // sent when the player is null, when the value is 0, or when the device is offline.
        val duration = if (player != null) {
            // For example, watchingTime 120 and a position of 95000 ms give min(120, 95) = 95
            // seconds.
            if (watchingTime > player!!.currentPosition / 1000) player!!.currentPosition / 1000 else watchingTime
        } else 0L

        if (NetworkUtils.isConnected() && (duration != 0L)){
            sendWatchingDuration(duration)
        }

        Log.d("IntervalTime:::",watchingTime.toString())


    }

    /**
     * Posts type 2 for certificate courses or 1 otherwise, plus video_id and duration in seconds.
     * The response and any exception are ignored.
     */
    private fun sendWatchingDuration(seconds: Long){
        try {
            val jObjectItem = JSONObject()
            if (isCertificateCourse) {
                jObjectItem.put("type", 2)
            } else
                jObjectItem.put("type", 1)

            jObjectItem.put("video_id",videoId)
            jObjectItem.put("duration",seconds)

            val jItemBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jObjectItem.toString()
            )

            val apiService = ELearningApi.create(this@VideoPlayActivity)
            val call = apiService.sendWatchingDuration(
                jItemBody,
                "Bearer " + Pref(this).token
            )
            call.enqueue(object : Callback<WatchingDurationResponse> {
                override fun onResponse(call: Call<WatchingDurationResponse>, response: Response<WatchingDurationResponse>) {
                }

                override fun onFailure(call: Call<WatchingDurationResponse>, t: Throwable) {
                }
            })
        }catch (e: Exception){

        }
    }

    /**
     * Stores the position in milliseconds in currentProgress and sends it in whole seconds; for
     * example, 95400 ms becomes 95.
     */
    private fun postRecent() {
        currentProgress = player!!.currentPosition

        val currentSec = TimeUnit.MILLISECONDS.toSeconds(currentProgress)

        if (NetworkUtils.isConnected()) {
            sendRecentVideo(currentSec, videoId)
        }
    }

    /**
     * Certificate videos send lecture_id to the certificate endpoint; other videos send content_id
     * to the regular endpoint. current_progress is the second plus one, so 95 is sent as 96.
     */
    private fun sendRecentVideo(currentPos: Long, videoId: Int) {
        try {

            val jObjectItem = JSONObject()
           if (isCertificateCourse) {
               jObjectItem.put("lecture_id", videoId)
            }else
                jObjectItem.put("content_id", videoId)
            jObjectItem.put("current_progress", currentPos + 1)

            val jItemBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jObjectItem.toString()
            )

            val token = Pref(this).token
            val call = if (isCertificateCourse) {
                val apiService = ELearningApi.create(this@VideoPlayActivity)
                apiService.sendPlayedCertificateVideo(
                    jItemBody,
                    "Bearer $token"
                )

            } else {
                val apiService = ELearningApi.create(this@VideoPlayActivity)
                apiService.sendPlayedVideo(
                    jItemBody,
                    "Bearer $token"
                )
            }

            call.enqueue(object : Callback<RecentVideoPost> {
                override fun onResponse(call: Call<RecentVideoPost>, response: Response<RecentVideoPost>) {
                    // Unsuccessful responses are only logged; network failures go to
                    // loadApiResponseFail.
                    if (!response.isSuccessful) {
                        if (response.raw().code() == 500) {
                            Log.d("Server response ", " is failed.")
                        }
                        Log.d("Recently ", "video not added.")
                    }

                }

                override fun onFailure(call: Call<RecentVideoPost>, t: Throwable) {
                    loadApiResponseFail(this@VideoPlayActivity, t)
                }
            })
        } catch (e: IOException) {
        }

    }

    /**
     * activity method override
     */
    public override fun onResume() {
        super.onResume()
        // tempFilePath is set in onCreate, so this holds on every resume. initializePlayer then
        // only acts after onPause has released the player.
        if (videoUrl != null || tempFilePath != null) {
            initializePlayer()
        }
        // Removing the queued runs first leaves exactly one pending updateProgress run after
        // resume.
        if (::updateProgressAction.isInitialized) {
            progressHandler.removeCallbacks(updateProgressAction)
            progressHandler.postDelayed(updateProgressAction, 1000.toLong())
        }
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Copies the downloaded file to tempFilePath without its first 32 bytes, in 100240-byte
     * chunks. Errors are logged and leave a partial or empty copy. Both streams are closed in
     * finally.
     */
    private fun readFile() {
        if (originalFilePath.exists()) {
            var fis: FileInputStream? = null
            var fout: FileOutputStream? = null
            try {
                //create initial file stream
                fis = FileInputStream(originalFilePath)
                fout = FileOutputStream(tempFilePath)
                val buffer = ByteArray(100240)

                // the first 32 bytes of the downloaded file are not part of the video
                fis.skip(32)

                // read returns -1 at end of file; each loop writes only the bytes actually read.
                var read = fis.read(buffer, 0, buffer.size)
                while (read != -1) {
                    fout.write(buffer, 0, read)
                    read = fis.read(buffer, 0, buffer.size)
                }
            } catch (e: FileNotFoundException) {
                DebuggingLog.logError("ErrFile::" + e.message)
                e.printStackTrace()
            } catch (e: IOException) {
                DebuggingLog.logError("ErrFile::" + e.message)
                e.printStackTrace()
            } finally {
                fis?.close()
                fout?.close()
                DebuggingLog.logInfo("SizeFile::" + tempFilePath!!.length())
            }
        } else {
            DebuggingLog.logInfo("FilePath:: no exist")
        }
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        DebuggingLog.logInfo("ExoPlayer:+onPlaybackParametersChanged")
    }

    override fun onSeekProcessed() {
        // Logs the window, period and position after each seek.
        DebuggingLog.logInfo("Current ExoPlayer:" + player!!.currentWindowIndex.toString() + ":" + player!!.currentPeriodIndex.toString() + ":" + player!!.currentPosition.toString())
        DebuggingLog.logInfo("ExoPlayer:onSeekProcessed")
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
        DebuggingLog.logInfo("ExoPlayer:onTracksChanged")
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        DebuggingLog.logInfo("ExoPlayer:onPlayerError")
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        DebuggingLog.logInfo("Loading ExoPlayer:" + isLoading.toString())
        DebuggingLog.logInfo("ExoPlayer:+onLoadingChanged")
    }

    override fun onPositionDiscontinuity(reason: Int) {
        DebuggingLog.logInfo("Position Discontinuity:" + reason.toString())

    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        DebuggingLog.logInfo("ExoPlayer:+onRepeatModeChanged")
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        DebuggingLog.logInfo("ExoPlayer:+onShuffleModeEnabledChanged")


    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        DebuggingLog.logInfo("Timeline Changed" + reason.toString())
    }

    /**
     * Places the user-id watermark at a random left and top margin inside the display; for
     * example, a 1080 px width gives a left margin from 0 to 1079. It then requests the profile to
     * fill in its text.
     */
    private fun animateViewBound() {
        // Get display metrics
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Get display height and width
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        // Get layout params of the user moving object
        val layoutParams = userIDTv.layoutParams as ViewGroup.MarginLayoutParams

        // Get new X and Y coordinates of the user moving object
        val newRandomX = Random().nextInt(width)
        val newRandomY = Random().nextInt(height)

        // Set new X and Y coordinates
        layoutParams.leftMargin = newRandomX
        layoutParams.topMargin = newRandomY
        userIDTv.layoutParams = layoutParams
        val token = Pref(this).token
        val apiService = ELearningApi.create(this@VideoPlayActivity)
        val call = apiService.getUserProfile("Bearer " + token)
        // The profile's user code becomes the watermark's text.
        call.enqueue(VideoPlayAnimateViewBoundCallback(this))
    }

    /**
     * Seeks to the intent progress (seconds turned into milliseconds, or 0). It prepares the temp
     * copy when that file exists, and the stream otherwise.
     */
    private fun playVideo() {
        if (currentProgress != 0L) {
            val progress = TimeUnit.SECONDS.toMillis(currentProgress)
            player!!.seekTo(0, progress)
            val cookieManager = CookieManager()
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
            if (CookieHandler.getDefault() !== cookieManager) {
                CookieHandler.setDefault(cookieManager)
            }
            if (tempFilePath != null) {
                if (tempFilePath!!.exists()) {
                    val videoMediaSource =
                        ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.fromFile(tempFilePath)))
                    player!!.prepare(videoMediaSource, false, false)
                }
            } else {
                if (videoUrl != null)
                    videoUrl!!.replace("\\u003d", "=")
                if (videoUrl != null)
                    videoUrl!!.replace("\\u0026", "&")
                val mediaSourceOne = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl))
                player!!.prepare(mediaSourceOne, false, false)
            }
            playerView.setKeepContentOnPlayerReset(true)
            player!!.playWhenReady = true
            playerView.player = player
            if (player!!.playWhenReady) {
                videoLoading.visibility = View.GONE
            }
        } else {
            player!!.seekTo(0)
            val cookieManager = CookieManager()
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
            if (CookieHandler.getDefault() !== cookieManager) {
                CookieHandler.setDefault(cookieManager)
            }
            if (tempFilePath != null) {
                if (tempFilePath!!.exists()) {
                    val videoMediaSource =
                        ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.fromFile(tempFilePath)))
                    player!!.playWhenReady = true
                    playerView.player = player
                    player!!.prepare(videoMediaSource, false, false)
                }
            } else {
                val mediaSourceOne = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl))
                player!!.playWhenReady = true
                playerView.player = player
                player!!.prepare(mediaSourceOne, false, false)
            }

        }
    }

    /**
     * Opens the detail screen for the tapped related certificate course and closes the player.
     */
    override fun onItemClickedListener(relatedCourse: RelatedCertiCourse) {
        val certificateCourseDetailIntent = Intent(this, CertificateCourseDetailActivity::class.java)
        certificateCourseDetailIntent.putExtra("relatedCourse", relatedCourse)
        startActivity(certificateCourseDetailIntent)
        finish()
    }

    override fun showAlert(body: InteractiveAnswer?) {
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    /**
     * Builds the markers before storing the list. updateProgress uses playAdGroup and
     * adGroupTimeMs once the list is non-empty, so both lists exist before it can reach them.
     */
    override fun getInteractiveData(body: InteractiveList?) {
        if (body != null) {
            addAdsMarkers(body.data)
            interactiveList = body.data!!


        }
    }

    /**
     * Only the take-quiz button is handled; it opens the dialog for the overlay on screen.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnTakeQuiz -> {
                showInterActiveDialog(shownAdsIndex)
            }
        }
    }

    /**
     * Warns with a dialog when the mobile network is connected; on other networks nothing is
     * shown.
     */
    object ALERT {
        fun showAlert(activity: AppCompatActivity) {
            val connMgr = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            if (networkInfo != null && networkInfo.isConnected)
            {
                val dialog = Dialog(activity)
                dialog.setContentView(R.layout.dialog_message_layout)
                val titleTv = dialog.findViewById<AppCompatTextView>(R.id.title_tv)
                val bodyTv = dialog.findViewById<AppCompatTextView>(R.id.message_tv)
                val buttonBtn = dialog.findViewById<AppCompatButton>(R.id.close_btn)

                var title = activity.getString(R.string.notice_mm)
                var message = activity.getString(R.string.notice_4g_mm)
                var button = activity.getString(R.string.ok_text_mm)
                // When MDetect reports that the device isn't using Unicode, the strings are
                // converted with Rabbit.uni2zg before display.
                if (!MDetect.isUnicode()) {
                    title = Rabbit.uni2zg(title)!!
                    message = Rabbit.uni2zg(message)!!
                    button = Rabbit.uni2zg(button)!!
                }
                titleTv.text = title
                bodyTv.text = message
                buttonBtn.text = button
                buttonBtn.setOnClickListener { dialog.dismiss() }
                dialog.show()
            }
        }
    }

    companion object {
        /**
         * Factories for the two quiz dialogs. The result dialog requires a non-null answer body.
         */
        fun newDialogInstance(shownAdIndex: Int, interactive: Interactive): InteractiveDialog {
            return InteractiveDialog(shownAdIndex, interactive)
        }

        fun newQuizResultDialogInstance(interactiveAnswer: InteractiveAnswer?, currentInteractive: Interactive, shownAdsIndex: Int, mAnswer: Answer): QuizResultDialog {
            return  QuizResultDialog(interactiveAnswer!!,currentInteractive,shownAdsIndex, mAnswer)
        }
    }

    /**
     * Pauses playback before the dialog opens. updateProgress skips its checks while playWhenReady
     * is false, so no new overlay appears behind the dialog.
     */
    private fun showInterActiveDialog(shownAdIndex: Int) {
        shownAdsIndex = shownAdIndex
        playWhenReady = false
        player!!.playWhenReady = playWhenReady
        val ft = supportFragmentManager.beginTransaction()
        // Removes any earlier dialog tagged "mDialog", so only one quiz dialog is shown at a time.
        removeOverlayView()
        ft.addToBackStack(null)
        val interActiveDialog = newDialogInstance(shownAdsIndex, currentInteractive)
        interActiveDialog.setCallback(this)
        interActiveDialog.show(ft, "mDialog")
    }

    private fun removeOverlayView(){
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = supportFragmentManager.findFragmentByTag("mDialog")
        if (fragment != null)
            transaction.remove(fragment).commit()
    }

    /**
     * Pops the back stack once for each entry counted at the start.
     */
    private fun removeInteractiveOverlayView(){
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = supportFragmentManager.findFragmentByTag("quizResultDialog")
        if (fragment != null)
            transaction.remove(fragment)


        val fm = supportFragmentManager
        val backStackEntryCount = fm.backStackEntryCount

        for (i in 0 until backStackEntryCount) {
            fm.popBackStack()
        }
    }

    /**
     * Clears the back stack, which holds the quiz dialog, and then shows the result for the same
     * interactive and marker index.
     */
    override fun showQuizResultDialog(interactiveAnswer: InteractiveAnswer, mAnswer: Answer) {
        val fm = supportFragmentManager
        val backStackEntryCount = fm.backStackEntryCount

        for (i in 0 until backStackEntryCount) {
            fm.popBackStack()
        }

        val ft = supportFragmentManager.beginTransaction()
        ft.addToBackStack(null)
        val quizResultDialog = newQuizResultDialogInstance(interactiveAnswer, currentInteractive, shownAdsIndex, mAnswer)
        quizResultDialog.setCallback(this)
        quizResultDialog.show(ft, "quizResultDialog")
    }

    /**
     * Called when the result dialog closes. It resumes playback, rebuilding the player if it was
     * released. When an overlay was shown, it drops the marker at shownAdsIndex from both parallel
     * lists; for example, with 3 markers and index 1 the second marker goes and 2 remain.
     * Recording the finished interactive stops its window from opening the overlay again.
     */
    override fun finishViewQuizResult(shownAdIndex: Int) {
        takeQuizOverlay.visibility = View.GONE
        adIndex = shownAdsIndex
        playWhenReady = true
        if (player == null) {
            initializePlayer()
        } else {
            player!!.playWhenReady = playWhenReady
        }


        if (shownAd) {
            shownAd = false
            if (playAdGroup.size > 0) {

                if (adGroupTimeMs.size > 0) {
                    if (adIndex < playAdGroup.size) {
                        playAdGroup.removeAt(adIndex)
                        adGroupTimeMs.removeAt(adIndex)
                        playerView.setExtraAdGroupMarkers(adGroupTimeMs.toLongArray(), playAdGroup.toBooleanArray())

                    }
                }

            }

        }
        oldInterActive = cInterActive
        cInterActive = null
        Log.d("oUT0CurrentPosition::",cInterActive.toString())
    }

    /**
     * Same steps as finishViewQuizResult, but the marker index comes from the dialog's argument
     * instead of the field.
     */
    override fun finishInteractive(shownAdsIndex: Int) {
        takeQuizOverlay.visibility = View.GONE
        adIndex = shownAdsIndex
        playWhenReady = true
        if (player == null) {
            initializePlayer()
        } else {
            player!!.playWhenReady = playWhenReady
        }

        if (shownAd) {
            shownAd = false
            if (playAdGroup.size > 0) {

                if (adGroupTimeMs.size > 0) {
                    if (adIndex < playAdGroup.size) {
                        playAdGroup.removeAt(adIndex)
                        adGroupTimeMs.removeAt(adIndex)
                        playerView.setExtraAdGroupMarkers(adGroupTimeMs.toLongArray(), playAdGroup.toBooleanArray())

                    }
                }

            }
        }
        oldInterActive = cInterActive
        cInterActive = null
        Log.d("oUT0CurrentPosition::",cInterActive.toString())
    }

    /**
     * Add markers on the TimeBar widget.
     * @param interactiveList The specified InteractiveList.
     */
    private fun addAdsMarkers(interactiveList: List<Interactive>?) {
        adGroupTimeMs = ArrayList()
        playAdGroup = ArrayList()
        interactiveList!!.forEach {item->
            val adGroup = item.startTime
            if (adGroup != null) {
                adGroupTimeMs.add(adGroup.toLong())
                playAdGroup.add(false)
            }
        }

        // Every marker starts as unplayed. The count passed to the time bar is 3, while the player
        // view's extra markers receive the full lists, and the finish callbacks refresh only the
        // extra markers.
        timeBar.setAdGroupTimesMs(adGroupTimeMs.toLongArray(), playAdGroup.toBooleanArray(), 3)
        timeBar.setAdMarkerColor(ContextCompat.getColor(this, R.color.adProgressColor))
        timeBar.setPlayedAdMarkerColor(ContextCompat.getColor(this, R.color.defaultProgressColor))

        playerView.setExtraAdGroupMarkers(adGroupTimeMs.toLongArray(), playAdGroup.toBooleanArray())
    }
}
