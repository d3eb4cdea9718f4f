package com.evvirio.aungmyin.ui.activities

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.services.AudioExoPlayerService
import com.evvirio.aungmyin.utils.DownloadManager
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.Lecture
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.text.NumberFormat

/**
 * Implements both listeners so the activity itself receives download progress and player events.
 */
class LectureDetailActivity : AppCompatActivity(), DownloadManager.ProgressChange, Player.EventListener {
    private lateinit var courseNameTv: TextView
    private lateinit var trainerNameTv: TextView
    private lateinit var lectureDurationTv: TextView
    private lateinit var courseImage: ImageView
    private lateinit var lectureTitleTv: TextView
    private lateinit var videoBtn: Button
    private lateinit var audioBtn: Button
    private lateinit var pdfBtn: Button
    private lateinit var downloadAudioBtn: ImageView
    private lateinit var downloadVideoBtn: ImageView
    lateinit var builder: AlertDialog.Builder
    private lateinit var dialog: AlertDialog
    lateinit var view: View
    private lateinit var nextLectureTitle: TextView
    private lateinit var nextLectureLv: RecyclerView
    private lateinit var audioPlayerView : PlayerView
    var download: DownloadManager? = null
    private var isDownloadedAudioFile = false

    private var audioPlayer: ExoPlayer? = null

    lateinit var lecture: Lecture
    lateinit var dataSourceFactory: DefaultDataSourceFactory
    private var mediaDataSource: ExtractorMediaSource? = null

    private var trackSelector: DefaultTrackSelector? = null
    private var isCertificateCourse = false
    private var videoTrackSelectionFactory: AdaptiveTrackSelection.Factory? = null
    private var isVideoBtnClicked = false

    private var fileSizeTv: TextView? = null
    private var progressTv: TextView? = null
    private var percentTv: TextView? = null
    private var downloadCancelTv: TextView? = null
    private var downloadPb: ProgressBar? = null
    private var loadingDialog: AppCompatDialog? = null
    private var loadingView: View? = null

    private var bandwidthMeter: DefaultBandwidthMeter? = null
    private lateinit var lectureDetailPb: ProgressBar
    private lateinit var audioUrl: String
    private lateinit var token: String
    private lateinit var mIntent: Intent
    private var mUrl: String? = null

    private lateinit var categoryNameEn: String
    private lateinit var categoryNameMm: String
    private lateinit var courseName: String
    private lateinit var courseNameEn: String
    private lateinit var courseNameMm: String
    private lateinit var imageUrl: String
    private lateinit var lectureTitle: String
    private lateinit var trainerName: String
    private lateinit var trainerNameMm: String
    private lateinit var lectures: ArrayList<Lecture>
    private var courseType: Int? = null
    private var purchaseCourse: Int? = null
    private var courseId: Long = 1L

    private lateinit var documentsFolder: File
    private var downloadVideoPath: File? = null
    private var otherFile: File? = null
    private var pdfFilePath = ""
    private var pdfFileName = ""
    private var fileExtension = ""
    private var downloadFileType = ""
    private var downloadedVideoFileName = ""
    private var downloadedAudioFileName = ""
    private val document = "documents/data"
    private val downloadVideoFolderPath = "documents/video"

    private var currentProgress: Long = 0
    private var currentWindow: Int = 0
    private var playbackPosition: Long = 0
    private var isLoading = false
    private var isPDFExist: Boolean = false
    private var isDownloadedVideo = false

    private var compositeDisposable = CompositeDisposable()

    /**
     * Lazy, so the activity is used as a Context only on first access, after it has been attached.
     * A plain field initializer would run during construction, before the base context exists.
     */
    private val myApiService by lazy {
        ELearningApi.create(this)
    }

    /**
     * Lazy for the same reason as myApiService: it needs the activity as a Context.
     */
    private val mmUtils by lazy {
        MmUtils(this)
    }

    private var page = 1
    private var playWhenReady = true

    private var audioExoPlayerService: AudioExoPlayerService? = null
    private var mBound: Boolean = false

    // Keeps a reference to the bound audio playback service
    private val audioConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder) {
            // This cast only works for a local bind in the same process. Any other binder throws
            // ClassCastException here.
            val binder = iBinder as AudioExoPlayerService.LocalBinder
            audioExoPlayerService = binder.getService()
            mBound = true
        }

        // This runs only when the connection is lost unexpectedly, not on unbind. The service
        // reference is kept, so mBound is the flag to check before using it.
        override fun onServiceDisconnected(componentName: ComponentName) {
            mBound = false
        }
    }

    /**
     * Must differ from requestCodePermission so results for the two requests can be told apart.
     */
    private val REQUEST_AUDIO_FULL_SCREEN = 888
    private val requestCodePermission = 1
    /**
     * Same text as Manifest.permission.WRITE_EXTERNAL_STORAGE.
     */
    private var mPermission = "android.permission.WRITE_EXTERNAL_STORAGE"
    /**
     * A width of 1 only sets a minimum, so any non-empty value prints unchanged. For example, "2
     * MB" stays "2 MB".
     */
    private val mProgressNumberFormat = "%1s"
    /**
     * This expects a fraction, not a whole percentage. For example, 0.45 formats as "45%" in most
     * locales.
     */
    private val mProgressPercentFormat: NumberFormat = NumberFormat.getPercentInstance()
}
