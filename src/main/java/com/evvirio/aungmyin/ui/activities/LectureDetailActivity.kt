/*
 * Shows one lecture and lets the user play its audio on screen, hand its video to
 * VideoPlayActivity, and download its document, audio or video into app-private storage under
 * filesDir. onCreate runs initializeComponents to read the intent extras and build the views and
 * player, then starts AudioExoPlayerService with the same extras and wires the buttons; onStart
 * binds that service and onStop unbinds it. Every download goes through the one DownloadManager
 * task held in download, and downloadFileType tells the shared progress dialog which completion
 * step to run when progress reaches 100. Finished audio and video are written to the download view
 * model and appended to the Pref list, and finished videos are also reported to the server. The
 * next-lectures list comes from a paged view model combined with the stored downloads.
 */
package com.evvirio.aungmyin.ui.activities

import android.Manifest
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.evvirio.aungmyin.Converters
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.NextLecturesAdapter
import com.evvirio.aungmyin.database.DownloadVideoViewModel
import com.evvirio.aungmyin.database.DownloadVideoViewModelFactory
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.services.AudioExoPlayerService
import com.evvirio.aungmyin.ui.plan.PackageActivity
import com.evvirio.aungmyin.utils.DownloadManager
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.Global
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.MyDialogUty
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.avoidDoubleClicks
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.getOkText
import com.evvirio.aungmyin.utils.getOpenText
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.utils.ui.UrlChecking
import com.evvirio.aungmyin.viewmodels.NextLecturesViewModelFactory
import com.evvirio.aungmyin.viewmodels.NextLecuresViewModel
import com.evvirio.aungmyin.viewobjects.Audio
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject
import com.evvirio.aungmyin.viewobjects.DownloadVideoUrl
import com.evvirio.aungmyin.viewobjects.Lecture
import com.evvirio.aungmyin.viewobjects.RecentVideoPost
import com.evvirio.aungmyin.viewobjects.Sections
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements both listeners so the activity itself receives download progress and player events.
 *
 * Detail screen for one lecture: play, PDF and download actions. Receives download progress and
 * player events through the two interfaces.
 *
 * The activity hands itself to DownloadManager as its progress callback and listens to player
 * events, so both callback sets run on this instance.
 *
 * Lecture screen that plays a lecture and downloads its video or audio. It records each download
 * in the database and in the Pref list, and reports video downloads to the server.
 */
class LectureDetailActivity : AppCompatActivity(), DownloadManager.ProgressChange, Player.EventListener {
    private lateinit var courseNameTv: TextView
    private lateinit var trainerNameTv: TextView
    private lateinit var lectureDurationTv: TextView
    private lateinit var courseImage: ImageView
    private lateinit var lectureTitleTv: TextView
    lateinit var videoBtn: Button
    private lateinit var audioBtn: Button
    private lateinit var pdfBtn: Button
    private lateinit var downloadAudioBtn: ImageView
    lateinit var downloadVideoBtn: ImageView
    //video
    lateinit var builder: AlertDialog.Builder
    //auto downloading.......................
    private lateinit var dialog: AlertDialog
    /**
     * Inflated once from progress_dialog and reused by every download; downloadPb, percentTv,
     * progressTv, fileSizeTv and downloadCancelTv are looked up inside it, which is why
     * showProgressDialog detaches it from a previous dialog before attaching it again.
     */
    lateinit var view: View
    //next Lecture ui
    private lateinit var nextLectureTitle: TextView
    private lateinit var nextLectureLv: RecyclerView
    //Audio
    lateinit var audioPlayerView: PlayerView
    /**
     * The one task shared by PDF, audio and video downloads. It starts as the instance made in
     * initializeComponents and is only ever reassigned to new DownloadManager objects, so it stays
     * non-null; onDestroy relies on that by dereferencing it with !!.
     */
    var download: DownloadManager? = null
    /**
     * Becomes true only in insertDownloadedAudioIntoDb after a completed audio download; while
     * true the audio button plays the local mp3 through audioPlayer and stops the service instead
     * of showing the service's player.
     */
    private var isDownloadedAudioFile = false

    /**
     * The on-screen audio player. releasePlayer sets it to null in onPause, and initializePlayer
     * builds a new one in onResume only when audioUrl is non-empty, so between those calls, or for
     * a lecture without audio, it can be null.
     */
    var audioPlayer: ExoPlayer? = null

    /**
     * Comes only from the "lectures" extra and nearly every method reads it, so an intent without
     * that extra makes the first read throw, as with any unassigned lateinit.
     */
    lateinit var lecture: Lecture
    /**
     * Built once in initializeComponents and kept across player rebuilds, because every media
     * source, local or streamed, is created from it.
     */
    lateinit var dataSourceFactory: DefaultDataSourceFactory
    private lateinit var mediaDataSource: ProgressiveMediaSource

    /**
     * Cleared together with audioPlayer in releasePlayer and recreated in initializePlayer.
     */
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Chooses the certificate endpoint in getDownloadUrl and the "type" value 2 instead of 1 in
     * sendDownloadVideoIntoServer, and is copied into Global and into the video and service
     * intents.
     */
    var isCertificateCourse = false
    private lateinit var videoTrackSelectionFactory: AdaptiveTrackSelection.Factory
    /**
     * Read by onStop to decide whether to stop the audio service, and cleared in onRestart; no
     * method in this class sets it to true.
     */
    var isVideoBtnClicked = false

    private lateinit var fileSizeTv: TextView
    private lateinit var progressTv: TextView
    private lateinit var percentTv: TextView
    private lateinit var downloadCancelTv: TextView
    private lateinit var downloadPb: ProgressBar
    private var loadingDialog: AppCompatDialog? = null
    private lateinit var loadingView: View

    private lateinit var bandwidthMeter: DefaultBandwidthMeter
    /**
     * Hidden when a download is cancelled, when a finished video is registered, and when a
     * download-URL request fails without an error body.
     */
    lateinit var lectureDetailPb: ProgressBar
    /**
     * Assigned only when lecture.audioPath is non-null, so setupAudioService and onResume check
     * isInitialized before reading it.
     */
    private lateinit var audioUrl: String
    /**
     * Read from Pref once and sent as "Bearer <token>" in every API call made here.
     */
    lateinit var token: String
    /**
     * Built by setupAudioService in onCreate and again in onRestart; onStart binds with it and
     * onStop may stop the service with it, so it has to exist before each onStart, which the order
     * onCreate or onRestart, then onStart, guarantees.
     */
    lateinit var mIntent: Intent
    /**
     * The audio source handed to the service: the stored mp3 path, the stream URL, or an empty
     * string when neither applies.
     */
    private lateinit var mUrl : String

    private lateinit var categoryNameEn: String
    private lateinit var categoryNameMm: String
    private lateinit var courseName: String
    private lateinit var courseNameEn: String
    private lateinit var courseNameMm: String
    private lateinit var imageUrl: String
    private lateinit var lectureTitle: String
    private lateinit var trainerName: String
    private lateinit var trainerNameMm: String
    /**
     * Starts with the "next_lectures" extra and is refilled by each paged list from
     * NextLecuresViewModel; it is handed to NextLecturesAdapter and put into the service intent.
     */
    private lateinit var lectures: ArrayList<Lecture>
    //for purchase case
    private var courseType: Int? = null
    /**
     * Stays null when the "purchase_course" extra is absent and is forwarded as is to the service
     * and the adapter.
     */
    private var purchaseCourse: Int? = null
    /**
     * Stays 1 when the "course_id" extra is absent.
     */
    private var courseId: Long = 1L

    /**
     * filesDir/documents/data; every downloaded document, mp3 and mp4 is saved and looked up here
     * by name.
     */
    private lateinit var documentsFolder: File
    /**
     * filesDir/documents/video, created in initializeComponents if absent.
     */
    private lateinit var downloadVideoPath: File
    /**
     * Path of the downloaded non-PDF document, opened with an external app by openFile.
     */
    private lateinit var otherFile: File
    private var pdfFilePath = ""
    private var pdfFileName = ""
    /**
     * Text from the last dot of pdfFilePath to its end, such as ".pdf" or ".docx"; empty when the
     * path has no dot.
     */
    private var fileExtension = ""
    /**
     * One of "pdf", "audio" or "video", set right before a download starts and read when progress
     * reaches 100 and when the user cancels.
     */
    private var downloadFileType = ""
    /**
     * "<lecture.name>.mp4" and "<lecture.name>.mp3" are built from the untranslated name, unlike
     * pdfFileName, which uses the displayed title.
     */
    private var downloadedVideoFileName = ""
    private var downloadedAudioFileName = ""
    private val document = "documents/data"
    private val downloadVideoFolderPath = "documents/video"

    // Player Variables
    private var currentProgress: Long = 0
    /**
     * Saved by releasePlayer and used by initializePlayer to seek back to where playback stopped.
     */
    private var currentWindow: Int = 0
    private var playbackPosition: Long = 0
    private var isLoading = false
    /**
     * Decides whether the document button downloads or opens; computed in onCreate and set to true
     * by the completion dialog once the downloaded file is found.
     */
    private var isPDFExist: Boolean = false
    /**
     * Set when the Pref list already holds this lecture's mp4 or when a finished video is
     * registered.
     */
    var isDownloadedVideo: Boolean = false
    private var MySize: Int = 0

    private var compositeDisposable = CompositeDisposable()

    private val myApiService by lazy {
        ELearningApi.create(this)
    }

    private val mmUtils by lazy {
        MmUtils(this)
    }

    private var page: Int = 0
    /**
     * Starts false, so the first prepared player waits for the user to press play; releasePlayer
     * copies the player's flag into it and initializePlayer applies it again.
     */
    private var playWhenReady = false

    /**
     * Set when the binding connects; onServiceDisconnected leaves it set and only clears mBound.
     */
    var audioExoPlayerService: AudioExoPlayerService? = null
    /**
     * True only between onServiceConnected and the next unbind or disconnect; initialPlayer
     * attaches the service's player only while it is true.
     */
    private var mBound: Boolean = false
    /**
     * Holds the result of bindService in onStart; unbindService is called only while it is true,
     * because unbinding a connection that is not bound throws IllegalArgumentException.
     */
    private var isServiceBound: Boolean = false

    //service
    // Keeps a reference to the bound audio playback service
    private val audioConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder) {
            // The cast holds only when the service's onBind returns its LocalBinder.
            val binder = iBinder as AudioExoPlayerService.LocalBinder
            audioExoPlayerService = binder.service
            mBound = true
        }

        // Android calls this when the service's process dies, not on unbindService, which is why
        // every unbind here also clears mBound by hand.
        override fun onServiceDisconnected(componentName: ComponentName) {
            mBound = false
        }
    }

    /**
     * Request code for AudioPlayActivity; onActivityResult shows the on-screen player again when a
     * result with this code and RESULT_OK arrives.
     */
    private val REQUEST_AUDIO_FULL_SCREEN = 888
    /**
     * Request code for the document permission dialog; onRequestPermissionsResult checks only this
     * code, while the audio request asks with 12.
     */
    private val requestCodePermission = 1
    private var mPermission = "android.permission.WRITE_EXTERNAL_STORAGE"
    /**
     * "%1s" prints its single argument as text, so progressTv shows the bytes2String result
     * unchanged.
     */
    private val mProgressNumberFormat = "%1s"
    /**
     * Percent formatter for percentTv, e.g. 0.37 becomes "37%" in most locales.
     */
    private val mProgressPercentFormat: NumberFormat = NumberFormat.getPercentInstance()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_lecture_detail)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Has to come first: it reads the extras and sets lecture, lectureTitle and the file names
        // that setupAudioService and the listeners below use.
        initializeComponents()

        // Starts the service here; binding happens later in onStart.
        setupAudioService()

        // The Global ids are emptied first and filled again at the end of onCreate, once courseId
        // and lecture are known.
        Global.courseId = ""
        Global.sectionId = ""
        Global.lectureId = ""
        Global.isCertificateCourse = false




        videoBtn.setOnClickListener ( VideoButtonClickListener(this)  )



        audioBtn.setOnClickListener (object : View.OnClickListener{
            override fun onClick(view: View?) {

                avoidDoubleClicks(audioBtn)

                // For a downloaded mp3 the service is unbound and stopped and its player view
                // hidden, so only audioPlayer plays the local file.
                if(isDownloadedAudioFile){
                    if (isServiceBound) {
                        unbindService(audioConnection)
                        isServiceBound = false
                        mBound = false
                    }
                    audioExoPlayerService?.stopSelf()
                    audioPlayerView.visibility = View.GONE
                    // The same path the download wrote to, documentsFolder/<lecture.name>.mp3.
                    playAudioFromDevice(File(documentsFolder.absolutePath+File.separator+downloadedAudioFileName).absolutePath)
                }else{
                    // A null or empty audioPath hides the button; otherwise initialPlayer shows
                    // the service's player, and it does nothing while the service is not yet
                    // connected.
                    when (lecture.audioPath) {
                        null -> {
                            audioBtn.visibility = View.GONE
                        }
                        "" -> {
                            audioBtn.visibility = View.GONE
                        }
                        else -> {
                            initialPlayer()
                        }
                    }
                }

            }

        })

        downloadVideoBtn.setOnClickListener( DownloadClickListener(this) )


        downloadAudioBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                getPermissionForAudio()
            }
        })

        // toString turns a null pdfPath into the text "null", which has no dot, so fileExtension
        // stays empty and the file name below is just the title.
        pdfFilePath = (lecture.pdfPath).toString()

        if (pdfFilePath.contains(".")) {

            // e.g. "files/week1.pdf" gives ".pdf"; the search runs over the whole path, so the
            // extension is whatever follows its last dot.
            val index = pdfFilePath.lastIndexOf(".")
            val strings = pdfFilePath.substring(index)
            fileExtension = strings

        }

        // e.g. title "Lesson 1" with ".pdf" gives "Lesson 1.pdf"; the title is the displayed text,
        // which convert may have translated.
        pdfFileName = "$lectureTitle$fileExtension"

        otherFile = File(documentsFolder.absolutePath + File.separator + pdfFileName)

        // Only existence counts, so an interrupted document download must not leave a file behind,
        // which the cancel handler ensures through deletePdfFile.
        isPDFExist = isFileExist(pdfFileName)

        if (isPDFExist) {

            pdfBtn.text = "Open $fileExtension file"

            changeOpenFileIcon()

            // PDFs open in PdfViewerActivity inside the app; any other extension goes to an
            // external app through openFile.
            if (fileExtension == ".pdf") {

                pdfBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {

                        // Audio playing on screen is stopped before another screen opens.
                        if(audioPlayer?.playWhenReady == true){
                            audioPlayer!!.stop()
                            audioPlayerView.visibility = View.GONE
                        }

                        displayPDF(pdfFileName)

                        avoidDoubleClicks(pdfBtn)
                    }
                })


            } else {

                pdfBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {

                        if(audioPlayer?.playWhenReady == true){
                            audioPlayer!!.stop()
                            audioPlayerView.visibility = View.GONE
                        }

                        avoidDoubleClicks(pdfBtn)


                        openFile()
                    }
                })



            }


        }else{
            pdfBtn.text = "Download $fileExtension"

            // Read from the "data" preferences; only the exact value "no" disables the button, and
            // any other value or no value enables it.
            var storagePermission = getSharedPreferences("data", Context.MODE_PRIVATE).getString("storage_permission", "")

            // Storage permission was refused earlier, so downloading is disabled
            if(storagePermission == "no") {
                removeDownloadPermission()
            }
            else{
                addDownLoadPermission()

                pdfBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {

                        if(audioPlayer?.playWhenReady == true){
                            audioPlayer!!.stop()
                            audioPlayerView.visibility = View.GONE
                        }

                        // An empty path opens PackageActivity instead of downloading; a null path
                        // arrives here as "null" and goes to the permission step.
                        when(pdfFilePath){
                            ""->{
                                val intent = Intent(this@LectureDetailActivity,PackageActivity::class.java)
                                startActivity(intent)
                            }
                            else->{
                                getPermission()
                                avoidDoubleClicks(pdfBtn)
                            }
                        }
                    }
                })
            }
        }

        setNextLectures(courseId.toString())

        // Set after the screen is built, so code reading Global sees this lecture's ids.
        Global.courseId = courseId.toString()
        Global.sectionId = lecture.sectionId.toString()
        Global.lectureId = lecture.id.toString()
        Global.isCertificateCourse = isCertificateCourse

    }

    /**
     * setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to the
     * icon's own size first.
     */
    private fun changeOpenFileIcon() {

        val img = ContextCompat.getDrawable(this, R.drawable.ic_file_open)
        img?.setBounds(0, 0, img.intrinsicWidth, img.intrinsicHeight)
        pdfBtn.compoundDrawablePadding = 4
        pdfBtn.setCompoundDrawables(img, null, null, null)

    }

    /**
     * Compares class names against getRunningServices; on Android 8 and later that call returns
     * only the caller's own services, which still includes this app's service.
     */
    internal fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }


    // Starts the audio service, preferring the downloaded file over the stream URL
    private fun setupAudioService(){

        // When the download button is hidden and <name>.mp3 exists, the path stored in the Pref
        // list is used; otherwise the stream URL if one was set, else "". The stored path can
        // itself be "" when the Pref list has no matching mp3 entry.
        mUrl = when {
            downloadAudioBtn.visibility == View.GONE && isAudioFileExisted() -> getDownloadedAudioFilePath()
            this::audioUrl.isInitialized -> audioUrl
            else -> ""
        }

        mIntent = Intent(this, AudioExoPlayerService::class.java)
        // The Audio model carries the title, the chosen source and the trainer name picked by
        // convert.
        var audioModel = Audio(lectureTitle,mUrl,mmUtils.convert(trainerNameMm,trainerName))
        mIntent.putExtra("audio",audioModel)

        // The same extras this screen read in initializeComponents are passed on under the same
        // keys.
        mIntent.putExtra("lectures",lecture)
        mIntent.putExtra("course_name",courseName)
        mIntent.putExtra("course_type",courseType)
        mIntent.putExtra("next_lectures",lectures)
        mIntent.putExtra("course_id",courseId)
        mIntent.putExtra("purchase_course",purchaseCourse)
        mIntent.putExtra("is_certificate_course",isCertificateCourse)
        mIntent.putExtra("course_name_en",courseNameEn)
        mIntent.putExtra("course_name_mm",courseNameMm)
        mIntent.putExtra("category_name",categoryNameEn)
        mIntent.putExtra("category_name_mm",categoryNameMm)
        mIntent.putExtra("trainer_name",trainerName)
        mIntent.putExtra("trainer_name_mm",trainerNameMm)
        mIntent.putExtra("image_url",imageUrl)

        // Started as well as bound, so the service keeps running after onStop unbinds it until
        // stopService or stopSelf ends it.
        startService(mIntent)

    }

    /**
     * Shows the service's player in the view; the !! holds because mBound becomes true only after
     * audioExoPlayerService is assigned.
     */
    private fun initialPlayer() {
        if (mBound) {
            audioPlayerView.player = audioExoPlayerService!!.getPlayerInstance()
            audioPlayerView.visibility = View.VISIBLE
        }
    }

    /**
     * The audio service is unbound here, and stopped only after the video button was pressed.
     * Otherwise audio keeps playing after the activity stops.
     */
    override fun onStop() {
        if (isServiceBound) {
            unbindService(audioConnection)
            isServiceBound = false
            mBound = false
        }
        if (isVideoBtnClicked) {
            stopService(mIntent)
            mBound = false

        }
        super.onStop()
    }

    /**
     * Each paged list refills lectures and is passed to checkDownloadVideo, which pairs it with
     * the stored downloads before filling the list view.
     */
    private fun setNextLectures(courseId: String) {

        val models = ViewModelProviders.of(this, NextLecturesViewModelFactory(this)).get(
            NextLecuresViewModel::class.java
        )
        models.nextLectures.observe(this, Observer { res ->

            lectures.clear()
            lectures.addAll(res!!)
            checkDownloadVideo(res)
        })


        models.dataLoadState.observe(this, Observer { })
    }

    private fun getNextLectures(courseId: String) {

        var myObserable: Single<Sections>
        val map = LinkedHashMap<String, String>()
        map["section_id"] = lecture.sectionId.toString()
        map["lecture_id"] = lecture.id.toString()
        map["page"] = page.toString()
        if (isCertificateCourse) {
            myObserable = myApiService.getCertificateNextLectureBySection(
                "Bearer $token", courseId, map
            )
        } else {
            myObserable =
                myApiService.getNextLectureBySection("Bearer $token", courseId, map)
        }
        compositeDisposable.add(
            myObserable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    loadingDialog?.dismiss()
                    loadingDialog = MyDialogUty.showLoadingDialog(this)
                }
                .doAfterTerminate { loadingDialog?.dismiss() }
                .subscribe({
                    if (it.lectures!!.isNotEmpty()) {
                        lectures.clear()
                        lectures.addAll(it.lectures!!)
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
     * Waits for the stored downloads of the current user code, then builds NextLecturesAdapter
     * with them, the current lecture and the course extras, and submits the paged list. The two
     * branches differ only in the first text given to convert; an empty download list takes the
     * second branch.
     */
    private fun checkDownloadVideo(pagedLectures: PagedList<Lecture>) {

        val viewModel =
            ViewModelProviders.of(this, DownloadVideoViewModelFactory(this.application!!))
                .get(DownloadVideoViewModel::class.java)
        // userCode is asserted non-null, so a Pref without a user code throws here.
        viewModel.getAllVideos(Pref(this@LectureDetailActivity).userCode!!)
            .observe(this, object : Observer<List<DownloadVideoObject>> {
                override fun onChanged(list: List<DownloadVideoObject>?) {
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

    /**
     * RxPermissions reports the outcome per permission: granted starts the download, a case where
     * a rationale should be shown is only logged, and a refusal asks again through ActivityCompat
     * with request code 12.
     */
    private fun getPermissionForAudio() {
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

    /**
     * Nothing starts offline. Online, UrlChecking checks audioUrl and calls back checkUrl; only a
     * good result starts downloadAutoSetup, otherwise a dialog reports the URL error. audioUrl is
     * assigned by now because the button is visible only when audioPath is non-null and non-empty.
     */
    private fun downloadAudio() {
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

    /**
     * A fresh DownloadManager is made in both branches, since an AsyncTask executes only once;
     * only after a FINISHED run is percentTv reset to "0%". The task receives the stream URL and
     * the target name <lecture.name>.mp3.
     */
    private fun downloadAutoSetup() {

        // Set before the dialog opens so the completion step and the cancel handler see "audio".
        downloadFileType = "audio"
        showProgressDialog()
        if (download != null) {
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


    /**
     * Views are found first, then the folders and token, then the extras, and only then the texts,
     * player and button visibility that depend on lecture and the names.
     */
    private fun initializeComponents() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Created here so the field is never null; each download replaces it with a new task.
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
        // Inflated without a parent; showProgressDialog attaches it to each new dialog.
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

        // Created with mkdirs if absent, so later file checks and downloads have a folder.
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
        // Cancel closes the dialog, clears the builder's view so the shared view can be attached
        // again, and cancels the task; only a document download also deletes its file through
        // deletePdfFile.
        downloadCancelTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                downloadAudioBtn.avoidDoubleClicks()
                lectureDetailPb.visibility = View.GONE
                dialog.dismiss()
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
        // Each extra is read only when present; string extras are asserted non-null, so a key
        // stored with a null value throws.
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
                // The cast requires the extra to be stored as a Long; an Int value throws
                // ClassCastException.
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
        // courseName must have been supplied, since reading an unassigned lateinit throws.
        supportActionBar?.title = courseName
        // The first text is categoryNameMm followed by a fixed suffix; the English text is "About
        // <category>".
        courseNameTv.text = mmUtils.convert("${categoryNameMm}\u1021\u1000\u103c\u1031\u102c\u1004\u103a\u1038", "About $categoryNameEn")
        if (lecture.audioPath != null) {
            audioUrl = lecture.audioPath!!
        }

        // These feed the first player; initializePlayer later builds new players with the same
        // bandwidthMeter.
        bandwidthMeter = DefaultBandwidthMeter()
        videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)

        // Built with the application context; after onPause releases it, initializePlayer builds
        // replacements with the activity context.
        audioPlayer = SimpleExoPlayer.Builder(applicationContext).setTrackSelector(trackSelector!!).setBandwidthMeter(bandwidthMeter).build()
        val userAgent = Util.getUserAgent(applicationContext, "E Learning")
        dataSourceFactory = DefaultDataSourceFactory(applicationContext, userAgent, bandwidthMeter)
        // A timeout of 0 keeps the controls on screen, and with setControllerHideOnTouch(false) a
        // touch does not hide them either.
        audioPlayerView.controllerShowTimeoutMs = 0
        audioPlayerView.controllerAutoShow = true
        audioPlayerView.requestFocus()
        audioPlayerView.showController()
        audioPlayerView.setControllerHideOnTouch(false)
        audioPlayerView.controllerAutoShow

        // Registers this activity so onPlayerStateChanged sees the end of playback.
        audioPlayer!!.addListener(this)

        lectureTitleTv.text = MmUtils(this).convert(lecture.name_mm, lecture.name!!)
        // The displayed text is kept, so the document file name and the service's Audio title use
        // the translated title.
        lectureTitle = lectureTitleTv.text.toString()
        trainerNameTv.text = mmUtils.convert(trainerNameMm, trainerName)

        GlideApp.with(this)
                .asBitmap()
                .placeholder(R.drawable.placeholder)
                .load(imageUrl)
                .into(courseImage)

        // e.g. name "Intro" gives "Intro.mp4" and "Intro.mp3"; two lectures with the same name
        // share one file.
        downloadedVideoFileName = "${lecture.name!!}.mp4"
        downloadedAudioFileName = "${lecture.name!!}.mp3"

        // A null duration leaves the texts as in the layout; 90 s becomes "01:30 min" and the
        // buttons read "Play 01:30 min".
        lecture.duration?.let {
            val duration = getDuration(it)
            lectureDurationTv.text = duration
            videoBtn.text = "Play $duration"
            audioBtn.text = "Play $duration"
        }

        // These only make buttons visible; when a path is null the visibility from the layout
        // stays.
        if (lecture.videoPath != null)
            videoBtn.visibility = View.VISIBLE
        if (lecture.audioPath != null)
            audioBtn.visibility = View.VISIBLE
        if (lecture.pdfPath != null)
            pdfBtn.visibility = View.VISIBLE
        // The audio download button hides when the Pref list already has this lecture's mp3 or
        // when there is no audio path; only a non-empty path shows it.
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
        // A stored mp4 for this lecture marks it downloaded; otherwise the button shows only when
        // isExistDownloadLink equals 1.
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


    /**
     * Opens the local copy; it sends download_video_name and no section_id, while
     * playVideoFromServer sends section_id instead.
     */
    internal fun playDownloadedVideo() {
        // The file is looked up in documentsFolder under downloadedVideoFileName, the name the
        // download saves it as.
        val filePath = documentsFolder
        val videoFile = File(filePath, downloadedVideoFileName)
        val videoPlayIntent = Intent(
            this,
            VideoPlayActivity::class.java
        )
        videoPlayIntent.putExtra("video_url", videoFile.absolutePath)
        // lecture.id is asserted non-null here and in the other intents.
        videoPlayIntent.putExtra("video_id", lecture.id!!)
        videoPlayIntent.putExtra("video_title", lectureTitleTv.text.toString())
        videoPlayIntent.putExtra("course_id", courseId)
        videoPlayIntent.putExtra("is_certificate_course", isCertificateCourse)
        videoPlayIntent.putExtra("download_video_name", downloadedVideoFileName)
        startActivity(videoPlayIntent)
    }

    /**
     * Passes the remote URL together with the lecture, section and course ids.
     */
    internal fun playVideoFromServer(videoUrl: String){
        val videoPlayIntent = Intent(
            this,
            VideoPlayActivity::class.java
        )
        videoPlayIntent.putExtra("video_url", videoUrl)
        videoPlayIntent.putExtra("video_id", lecture.id!!)
        videoPlayIntent.putExtra("section_id", lecture.sectionId)
        videoPlayIntent.putExtra("video_title", lectureTitleTv.text.toString())
        videoPlayIntent.putExtra("course_id", courseId)
        videoPlayIntent.putExtra("is_certificate_course", isCertificateCourse)

        startActivity(videoPlayIntent)
    }

    /**
     * Runs on cancel so an interrupted document does not pass isFileExist later; the two logs
     * record existence before and after.
     */
    private fun deletePdfFile(){
        val deleteFile =
            File("${documentsFolder.absolutePath}${File.separator}${pdfFileName}")
        Log.d("Before FileExist::", deleteFile.exists().toString())
        if (deleteFile.exists()) {
            deleteFile.delete()
        }
        Log.d("After FileExist::", deleteFile.exists().toString())
    }


    fun getREQUEST_AUDIO_FULL_SCREEN(): Int {
        return REQUEST_AUDIO_FULL_SCREEN
    }

    private fun playAudioFromUrl(audioUrl: String) {
        if (audioUrl.isNotEmpty()) {
            if (!isNetworkAvailable(this)) {
                val mmUtils = MmUtils(this)
                val mm = resources.getString(R.string.http_error_txt_mm)
                val en = resources.getString(R.string.http_error_txt)

                Toast.makeText(this, mmUtils.convert(mm, en), Toast.LENGTH_SHORT).show()
            } else {
                audioPlayerView.visibility = View.VISIBLE
                audioBtn.isEnabled = false
                audioBtn.setBackgroundResource(R.drawable.lecture_detail_btn_style)
                mediaDataSource =
                    ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(audioUrl)))


                audioPlayer!!.prepare(mediaDataSource)
                audioPlayer!!.playWhenReady = playWhenReady

                audioPlayerView.player = audioPlayer

                audioPlayerView.setOnTouchListener { _, p1 ->
                    if (p1 != null) {
                        if (p1.action == MotionEvent.ACTION_DOWN) {


                            if (audioPlayer!!.playWhenReady) {
                                audioPlayer!!.stop()
                            }
                            audioPlayerView.visibility = View.GONE


                            val audioPlayIntent = Intent(
                                this,
                                AudioPlayActivity::class.java
                            )
                            audioPlayIntent.putExtra("audio_url", audioUrl)
                            audioPlayIntent.putExtra("audio_title", lectureTitle)
                            audioPlayIntent.putExtra("current_position", audioPlayer!!.currentPosition)

                            startActivityForResult(audioPlayIntent, REQUEST_AUDIO_FULL_SCREEN)
                        }
                    }
                    true
                }
            }


        }
    }

    /**
     * Uri.parse of a plain absolute path gives a Uri without a scheme, which ExoPlayer's default
     * data source reads as a local file. Playback starts at once because playWhenReady is set to
     * true.
     */
    fun playAudioFromDevice(urlPath: String){
        audioPlayerView.visibility = View.VISIBLE
        // The audio button stays disabled while the player shows; onResume enables it again only
        // once the player view is gone.
        audioBtn.isEnabled = false
        audioBtn.setBackgroundResource(R.drawable.lecture_detail_btn_style)
        mediaDataSource =
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(urlPath)))


        audioPlayer!!.prepare(mediaDataSource)
        audioPlayer!!.playWhenReady = true

        audioPlayerView.player = audioPlayer

        // Any touch down stops playback, hides the view and opens AudioPlayActivity with the
        // stream audioUrl, the title and the position; returning true consumes every touch, so the
        // controller's own buttons receive none.
        audioPlayerView.setOnTouchListener { _, p1 ->
            if (p1 != null) {
                if (p1.action == MotionEvent.ACTION_DOWN) {


                    if (audioPlayer!!.playWhenReady) {
                        audioPlayer!!.stop()
                    }
                    audioPlayerView.visibility = View.GONE

                    val audioPlayIntent = Intent(
                        this,
                        AudioPlayActivity::class.java
                    )
                    audioPlayIntent.putExtra("audio_url", audioUrl)
                    audioPlayIntent.putExtra("audio_title", lectureTitle)
                    audioPlayIntent.putExtra("current_position", audioPlayer!!.currentPosition)

                    startActivity(audioPlayIntent)
                }
            }
            true
        }
    }


    /**
     * From Android 6 the permission is checked at runtime and requested if absent, with the answer
     * coming back in onRequestPermissionsResult; below that it is granted at install, so the code
     * goes straight to download or open.
     */
    private fun getPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(mPermission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(mPermission), requestCodePermission)
            } else {
                // With the file absent it downloads; with it present it sets the label and icon
                // and opens the file.
                if (!isPDFExist) {
                    downloadFileType = "pdf"
                    downloadPdfFile()
                } else {

                    pdfBtn.text = ("Open $fileExtension file")
                    changeOpenFileIcon()
                    if (fileExtension == ".pdf") {
                        displayPDF(pdfFileName)
                    } else {
                        openFile()
                    }

                }
            }
        } else {
            if (!isPDFExist) {
                downloadFileType = "pdf"
                downloadPdfFile()
            } else {
                if (fileExtension == ".pdf") {
                    displayPDF(pdfFileName)
                } else {
                    openFile()
                }
            }
        }
    }

    private fun downloadPdfFile() {
        if (!isNetworkAvailable(this)) {
            val mmUtils = MmUtils(this)
            val mm = resources.getString(R.string.http_error_txt_mm)
            val en = resources.getString(R.string.http_error_txt)

            Toast.makeText(this, mmUtils.convert(mm, en), Toast.LENGTH_SHORT).show()
        } else {
            showProgressDialog()
            // An AsyncTask runs at most once, so a FINISHED one is replaced by a new instance and
            // the percentage is reset; a running or cancelled one is replaced too, and only a
            // pending one is executed as it is.
            if(this.download!=null){
                val status = this.download?.status
                if (status == AsyncTask.Status.FINISHED) {
                    this@LectureDetailActivity.download =  DownloadManager(this,this@LectureDetailActivity)
                    percentTv.text = "0%"
                    executePdfDownloading()

                } else {
                    if (status != AsyncTask.Status.PENDING) {
                        this@LectureDetailActivity.download =  DownloadManager(this,this@LectureDetailActivity)
                    }
                    executePdfDownloading()
                }
            }

        }
    }

    /**
     * Passes the remote path and the local name, e.g. ("files/week1.pdf", "Lesson 1.pdf").
     */
    private fun executePdfDownloading(){
        downloadFileType = "pdf"
        download?.execute(pdfFilePath, pdfFileName)
    }

    /**
     * Handles only the document request code. One permission was asked for, so exactly one result
     * is expected; an empty array, as when the dialog is dismissed, ends in the toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.e("Req Code", "" + requestCode)
        if (requestCode == requestCodePermission) {
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!isPDFExist) {
                    showProgressDialog()
                    downloadFileType = "pdf"
                    // Executes the current task as it is, without making a new one first.
                    download?.execute(pdfFilePath, pdfFileName)
                } else {
                    if (fileExtension == ".pdf") {
                        displayPDF(pdfFileName)
                    } else {

                        openFile()
                    }

                }
            } else {
                Toast.makeText(this, "Please make sure to grant permission.", Toast.LENGTH_LONG)
                    .show()
            }
        }
    }

    /**
     * Turns the document button off completely and tells the user why.
     */
    private fun removeDownloadPermission() {
        pdfBtn.isEnabled = false
        pdfBtn.isClickable = false
        pdfBtn.isFocusable = false

        Toast.makeText(this, "You have no download permission.", Toast.LENGTH_LONG)
            .show()
    }

    private fun addDownLoadPermission() {
        pdfBtn.isEnabled = true
        pdfBtn.isClickable = true
        pdfBtn.isFocusable = true
    }



    /**
     * Turns seconds into "mm:ss min" with whole hours counted in the minutes, e.g. 3725 s gives
     * 3,725,000 ms, 62 min and 3725 − 3720 = 5 s, so "62:05 min".
     */
    private fun getDuration(duration: Int): String {
        // Converting to Long first keeps the multiplication from overflowing Int for durations
        // over 2,147,483 s.
        val mSec = duration.toLong() * 1000

        val time = String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(mSec),
            TimeUnit.MILLISECONDS.toSeconds(mSec) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mSec))
        )
        return "$time min"
    }

    /**
     * Only existence is checked, not size or completeness.
     */
    private fun isFileExist(fileName: String): Boolean {
        val mFile = File("${documentsFolder.absolutePath}${File.separator}$fileName")
        return mFile.exists()
    }

    /**
     * Resets the bar when a download begins.
     */
    override fun downloadStart() {
        initProgress()
    }

    /**
     * values[0] is read as the percentage and values[1] as the bytes received so far; fewer than
     * two values throw.
     */
    override fun changeProgress(vararg values: Int) {
        downloadPb.progress = values[0]
        updatePdfDownloadProgress(values[0], values[1])
    }

    override fun openInstallApk(path: String?) {
        //check file exist or not
        isFileExist(pdfFileName)
    }

    /**
     * Shows the total size, e.g. 2,097,152 bytes as "2 MB".
     */
    override fun fileSize(size: Int) {
        fileSizeTv.text = bytes2String(size.toLong())
    }

    /**
     * With max 100 the bar takes percentages, and updatePdfDownloadProgress treats reaching max as
     * completion.
     */
    private fun initProgress() {
        downloadPb.max = 100
        downloadPb.progress = 0
    }

    /**
     * Shows a toast instead of opening the viewer when the file is gone.
     */
    private fun displayPDF(fileName: String) {
        val file = File(documentsFolder.absolutePath + File.separator + fileName)

        if (file.exists()) {
            val intent = Intent(this, PdfViewerActivity::class.java)
            intent.putExtra("filepath", file.absolutePath)
            startActivity(intent)
        } else {
            Toast.makeText(this, "File path is incorrect.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Example: progress 37 of max 100 gives 0.37, shown as "37%", and 1,572,864 bytes received
     * show as "1.5 MB". At 100 the progress dialog is swapped for a completion dialog whose button
     * text depends on the type.
     */
    private fun updatePdfDownloadProgress(progress: Int, currentFileSize: Int) {
        val max: Int = downloadPb.max
        if (progress == max) {
            val okText = if (downloadFileType =="pdf") {
                getOpenText(applicationContext)
            } else {
                getOkText(applicationContext)
            }
            // The completion dialog appears only while the progress dialog is up; dismissing it
            // makes isShowing false, so a second report of 100 opens no second dialog.
            if (dialog.isShowing) {
                dialog.dismiss()
                // A local builder; the field builder stays with the progress dialog.
                val builder = AlertDialog.Builder(this).setCancelable(false)
                builder.setMessage(
                    MmUtils(this).convert(
                        getString(R.string.download_complete_text_mm),
                        getString(R.string.download_complete_text)
                    )
                ).setPositiveButton(okText) { di, which ->
                    if (downloadFileType == "pdf") {
                        val file =
                            File(documentsFolder.absolutePath + File.separator + pdfFileName)
                        if (file.exists()) {
                            pdfBtn.text = "Open " + fileExtension + " file"
                            if (fileExtension == ".pdf") {
                                val intent = Intent(
                                    this@LectureDetailActivity,
                                    PdfViewerActivity::class.java
                                )
                                intent.putExtra("filepath", file.absolutePath)
                                startActivity(intent)
                            } else {
                                openFile()
                            }
                            changeOpenFileIcon()
                            isPDFExist = true
                        } else {
                            Toast.makeText(
                                this@LectureDetailActivity,
                                "File path is incorrect.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else if (downloadFileType == "audio") {
                        //audio
                        val file =
                            File(documentsFolder.absolutePath + File.separator + downloadedAudioFileName)
                        // A null audio duration is stored as 0, i.e. "00:00 min".
                        val duration = lecture.audioDuration ?: 0
                        insertDownloadedAudioIntoDb(file, duration)
                        if (isAudioFileExisted()) {
                            downloadAudioBtn.visibility = View.GONE
                        }
                    } else if (downloadFileType == "video") {
                        //video
                        insertDownloadedVideoIntoDb()
                        if (isVideoFileExisted()) {
                            downloadVideoBtn.visibility = View.GONE
                            lectureDetailPb.visibility = View.GONE
                        }
                    }
                    // Cancelling a task that has already finished has no effect; the call matters
                    // only if the task is still running.
                    cancelAsyncTask()
                }.show()
            }
        }
        if (mProgressPercentFormat != null) {
            val progressPercent: Double = progress.toDouble() / max.toDouble()
            val tempProgressStr: CharSequence = mProgressPercentFormat.format(progressPercent)
            val progressStr = SpannableString(tempProgressStr)
                progressStr.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    progressStr.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            percentTv.text = progressStr
        }
        // When the task reports a full length, both the received and the total sizes are shown.
        if (download?.lengthOfFile != 0) {
            progressTv.text =
                String.format(mProgressNumberFormat, bytes2String(currentFileSize.toLong()))
            fileSizeTv.text = bytes2String(download?.lengthOfFile!!.toLong())
        }
    }

    private fun openFile() {
        otherFile.let {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                val intent = Intent(Intent.ACTION_VIEW)
                val uri = FileProvider.getUriForFile(this,"com.evvirio.aungmyin.fileprovider", it)
                intent.data = uri
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                startActivity(Intent.createChooser(intent, "Choose an application to open with:"))
            }
            else{
                // Before Android 7 the type comes from the extension, e.g. "docx"; office
                // extensions unknown to MimeTypeMap get a fixed type, and any other unknown
                // extension is sent without one.
                var fileUri: Uri = Uri.fromFile(otherFile)
                val intent = Intent(Intent.ACTION_VIEW)
                val  mimeMap = MimeTypeMap.getSingleton()
                var fileType = mimeMap.getMimeTypeFromExtension(fileExtension.removePrefix("."))
                Log.d("Type:::",fileType.toString())
                if (fileType != null){
                    intent.setDataAndType(fileUri, fileType)
                }else{
                    if(fileExtension == ".doc" || fileExtension == ".docx"){
                        intent.setDataAndType(fileUri,"application/msword")
                    }else if(fileExtension == ".ppt" || fileExtension == ".pptx"){
                        intent.setDataAndType(fileUri,"application/vnd.ms-powerpoint")
                    }else if(fileExtension == ".xls" || fileExtension == ".xlsx"){
                        intent.setDataAndType(fileUri,"application/vnd.ms-excel")
                    }
                }
                // Assigning flags replaces all other flags on the intent with NEW_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

        }

    }

    /**
     * Steps by 1024 with at most two decimals: 512 gives "512 Byte(s)", 1536 gives "1.5 KB",
     * 5,242,880 gives "5 MB". Grouping and the decimal sign follow the default locale.
     */
    private fun bytes2String(sizeInBytes: Long): String {
        val nf: NumberFormat = DecimalFormat()
        val kb = 1024.toDouble()
        val mb = kb * kb
        val gb = kb * mb
        val tb = kb * gb
        nf.maximumFractionDigits = 2
        return try {
            if (sizeInBytes < kb) nf.format(sizeInBytes) + " Byte(s)" else if (sizeInBytes < mb) nf.format(
                sizeInBytes / kb
            ) + " KB" else if (sizeInBytes < gb) nf.format(sizeInBytes / mb) + " MB" else if (sizeInBytes < tb) nf.format(
                sizeInBytes / gb
            ) + " GB" else nf.format(sizeInBytes / tb) + " TB"
        } catch (e: java.lang.Exception) {
            sizeInBytes.toString() + " Byte(s)"
        }
    }


    /**
     * Builds a new dialog around the shared view each time; the view must first leave any old
     * dialog, since a view that still has a parent cannot be added again.
     */
    private fun showProgressDialog() {
        builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        if (this.view.parent != null) {
            val viewGroup = view.parent as ViewGroup
            viewGroup.removeView(view)
        }
        builder.setView(view)
        dialog = builder.create()
        // show throws BadTokenException when the activity's window is gone; the exception is only
        // printed.
        try {
            dialog.show()
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        }
        // The dialog window is resized to wrap its content once shown.
        if (dialog.window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window?.attributes)
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.window?.attributes = layoutParams
        }
    }

    /**
     * Cancels the download, interrupting it, when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!download!!.isCancelled) {
            download!!.cancel(true)
        }
    }

    /**
     * Asks the certificate or regular endpoint for the lecture's download URL. A body with a URL
     * starts downloadVideoFile and a body without one shows a toast; HTTP 500 is only logged, and
     * any other error body goes to checkTokenExpired with the status code.
     */
    fun getDownloadUrl() {

        var buyCourseDownloadVideoUrl = if (isCertificateCourse) {
            ELearningApi.create(this).getBuyCourseDownloadVideoUrl(
                lecture.id.toString(),
                "Bearer $token"
            )
        } else {
            ELearningApi.create(this).getDownloadVideoUrl(
                lecture.id.toString(),
                "Bearer $token"
            )
        }
        buyCourseDownloadVideoUrl.enqueue(object : retrofit2.Callback<DownloadVideoUrl> {
            override fun onFailure(call: Call<DownloadVideoUrl>, t: Throwable) {

                loadApiResponseFail(this@LectureDetailActivity,t)
            }

            override fun onResponse(
                call: Call<DownloadVideoUrl>,
                response: Response<DownloadVideoUrl>
            ) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        val result = response.body()
                        if (result?.videoUrl != null) {
                            downloadVideoFile(result.videoUrl)
                        }else{
                            Toast.makeText(this@LectureDetailActivity,"Sorry!This video does not exit.It cannot download.",
                                Toast.LENGTH_SHORT).show()
                        }

                    }
                } else {
                    if (response.raw().code() == 500) {
                        Log.d("Server response::", "failed")
                    } else {
                        if (response.errorBody() != null) {
                            // string() reads the error body once and the text is passed on.
                            var body = response.errorBody()!!.string()
                            checkTokenExpired(this@LectureDetailActivity, body, response.code())
                        } else {
                            lectureDetailPb.visibility = View.GONE
                            Log.d("Error code", response.raw().code().toString())
                        }
                    }
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Shows the on-screen player again only for the audio request code with RESULT_OK.
        if (requestCode == REQUEST_AUDIO_FULL_SCREEN && resultCode == RESULT_OK) {
            audioPlayerView.visibility = View.VISIBLE
        }
    }

    /**
     * Registers a finished video only if its file is there. The id is "video_" plus the lecture
     * id, e.g. 42 gives "video_42". The object goes to the database view model and is appended to
     * the Pref list without checking for an earlier entry, so downloading twice stores two list
     * entries; the server is told afterwards.
     */
    private fun insertDownloadedVideoIntoDb(){

        val downloadVideoViewModel = ViewModelProviders.of(
            this,
            DownloadVideoViewModelFactory(this.application)
        )
            .get(DownloadVideoViewModel::class.java)
        val file = File(documentsFolder.absolutePath+File.separator+downloadedVideoFileName)
        if(file.exists()){
            val filePath = file.absolutePath
            val videoCode = Pref(this@LectureDetailActivity).userCode
            val calendar = Calendar.getInstance()
            val currentDateTime =  Converters().fromTimestamp(calendar.timeInMillis)
            val videoId =  "video_${lecture.id!!.toLong()}"

            val downloadVideo = DownloadVideoObject(
                videoId,
                videoCode,
                courseId,
                courseNameEn,
                courseNameMm,
                trainerName,
                trainerNameMm,
                imageUrl,
                lecture.name!!,
                lecture.name_mm!!,
                filePath,
                lecture.isPreview==1.0,
                getDuration(lecture.duration!!),
                isCertificateCourse, currentDateTime
            )
            downloadVideoViewModel.insert(downloadVideo)
            val downloadVideos = Pref(this@LectureDetailActivity).downloadVideos

            var newDownloadVideos = mutableListOf<DownloadVideoObject>()
            if(downloadVideos!=null){
                newDownloadVideos.addAll(downloadVideos)
            }
            newDownloadVideos.add(downloadVideo)
            val toList = newDownloadVideos.toList()
            Pref(this@LectureDetailActivity).downloadVideos = toList
            isDownloadedVideo = true
            sendDownloadVideoIntoServer()
            downloadVideoViewModel.cancelInsertAsyncTask()
        }

    }

    /**
     * Registers audio the same way with the id "audio_<lecture id>" and the given duration; it
     * sets isDownloadedAudioFile and does not notify the server.
     */
    private fun insertDownloadedAudioIntoDb(urlPath:File, duration: Int){

        val downloadVideoViewModel = ViewModelProviders.of(
            this,
            DownloadVideoViewModelFactory(this.application)
        )
            .get(DownloadVideoViewModel::class.java)

        if(urlPath.exists()){
            val filePath = urlPath.absolutePath
            val videoCode = Pref(this@LectureDetailActivity).userCode
            val calendar = Calendar.getInstance()
            val currentDateTime =  Converters().fromTimestamp(calendar.timeInMillis)
            val videoId =  "audio_${lecture.id!!.toLong()}"

            val downloadVideo = DownloadVideoObject(
                videoId,
                videoCode,
                courseId,
                courseNameEn,
                courseNameMm,
                trainerName,
                trainerNameMm,
                imageUrl,
                lecture.name!!,
                lecture.name_mm!!,
                filePath,
                lecture.isPreview==1.0,
                getDuration(duration),
                isCertificateCourse, currentDateTime
            )
            downloadVideoViewModel.insert(downloadVideo)
            val downloadVideos = Pref(this@LectureDetailActivity).downloadVideos

            var newDownloadVideos = mutableListOf<DownloadVideoObject>()
            if(downloadVideos!=null){
                newDownloadVideos.addAll(downloadVideos)
            }
            newDownloadVideos.add(downloadVideo)
            val toList = newDownloadVideos.toList()
            Pref(this@LectureDetailActivity).downloadVideos = toList
            isDownloadedAudioFile = true
            downloadVideoViewModel.cancelInsertAsyncTask()

        }

    }


    /**
     * Sends {"video_id": <id>, "type": 2} for certificate courses and type 1 otherwise. A
     * successful response is ignored; 500 and 429 are only logged, and any other error body goes
     * to checkTokenExpired.
     */
    private fun sendDownloadVideoIntoServer(){
        val jsonObject = JSONObject()
        jsonObject.put("video_id", lecture.id!!)
        if(isCertificateCourse){
            jsonObject.put("type",2)
        }else{
            jsonObject.put("type",1)
        }
        val rBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString()
            )

        ELearningApi.create(this).sendDownloadedVideo(rBody, "Bearer $token").enqueue(object : Callback<RecentVideoPost> {
            override fun onResponse(call: Call<RecentVideoPost>, response: Response<RecentVideoPost>) {
                if (!response.isSuccessful) {
                    if (response.raw().code() == 500) {
                        Log.d("Server response ", " is failed.")
                    } else if(response.raw().code() == 429){
                        Log.d("Server response ", " is failed.")

                    }
                    else {
                        if (response.errorBody() != null) {
                            val errorRes = response.errorBody()!!.string()
                            checkTokenExpired(this@LectureDetailActivity, errorRes, response.code())
                        }
                    }
                    return
                }
            }

            override fun onFailure(call: Call<RecentVideoPost>, t: Throwable) {
                loadApiResponseFail(this@LectureDetailActivity, t)
            }

        })
    }



    /**
     * Offline it returns before any dialog opens. Otherwise it marks the type "video" and runs a
     * fresh task, as downloadAutoSetup does, saving to <lecture.name>.mp4.
     */
    private fun downloadVideoFile(videoUrl: String) {

        if (!isNetworkAvailable(this)) {
            Toast.makeText(
                this,
                MmUtils(this).convert(
                    resources.getString(R.string.http_error_txt_mm),
                    resources.getString(R.string.http_error_txt)
                ),
                Toast.LENGTH_SHORT
            )
                .show()
            return
        }

        showProgressDialog()

        downloadFileType = "video"
        if (download != null) {
            if (download!!.status == AsyncTask.Status.FINISHED) {
                download = DownloadManager(this, this)
                download!!.execute(videoUrl, downloadedVideoFileName)
                percentTv.text = "0%"
            } else {
                download = DownloadManager(this, this)
                download!!.execute(videoUrl, downloadedVideoFileName)
            }
        }

    }

    /**
     * The folder listing is only logged; the result depends only on documentsFolder/<name>.mp4.
     */
    private fun isVideoFileExisted(): Boolean {
        val f1 = File(documentsFolder.absolutePath)
        if(f1.exists()){
            val files = f1.listFiles()
            Log.d("Downloaded Files::", files.toString())
        }
        val file = File(documentsFolder.absolutePath+File.separator+downloadedVideoFileName)
        return file.exists()
    }

    private fun isAudioFileExisted(): Boolean {
        val file = File(documentsFolder.absolutePath+File.separator+downloadedAudioFileName)
        return file.exists()
    }


    /**
     * Matches Pref entries by lecture.name and a stored path ending in ".mp4"; audio entries in
     * the same list end in ".mp3", so they do not match. The loop checks every entry.
     */
    private fun isDownloadedVideoFileExisted(): Boolean {
        var isExisted = false
        val downloadVideos = Pref(this).downloadVideos
        if(downloadVideos!=null){
            Log.d("VideoFile::", downloadVideos.toString())
            val size = downloadVideos.size
            for (i in 0 until size){
                if(downloadVideos[i].videoName==lecture.name!!){
                    if(downloadVideos[i].videoUrl.endsWith(".mp4")){
                        isExisted=true
                    }
                }
            }
        }
        return isExisted
    }


    /**
     * Same search as for video, but for paths ending in ".mp3".
     */
    private fun isDownloadAudioExist(): Boolean {
        var isExisted = false
        val downloadVideos = Pref(this).downloadVideos
        if(downloadVideos!=null){
            val size = downloadVideos.size
            for (i in 0  until size){
                if(downloadVideos[i].videoName==lecture.name!!){
                    if(downloadVideos[i].videoUrl.endsWith(".mp3")){
                        isExisted = true
                    }
                }
            }
        }
        return isExisted
    }

    /**
     * Returns the path of the last matching mp3 entry, or "" when none matches.
     */
    private fun getDownloadedAudioFilePath():String{
        var filePath = ""
        val downloadVideos = Pref(this).downloadVideos
        if(downloadVideos!=null){
            val size = downloadVideos.size
            for (i in 0 until size){
                if(downloadVideos[i].videoName==lecture.name!!){
                    if(downloadVideos[i].videoUrl.endsWith(".mp3")){
                        filePath = downloadVideos[i].videoUrl
                    }
                }
            }

        }
        return filePath
    }

    override fun onResume() {
        super.onResume()
        // The audio button is enabled again only if no player view is showing, since starting
        // playback disables it.
        videoBtn.isEnabled = true
        if(audioPlayerView.visibility==View.GONE){
            audioBtn.isEnabled = true
        }

        // audioUrl may not be set yet when there is no audio for this lecture
        if(this::audioUrl.isInitialized && audioUrl!="")
        // Rebuilds the player released in onPause, only for lectures with audio.
        initializePlayer()
    }

    override fun onPause() {
        super.onPause()
        // Releases the player on every pause after saving its position.
        releasePlayer()
    }


    /**
     * Copies window, flag and position before release, since a released player can no longer be
     * read.
     */
    private fun releasePlayer() {
        if (audioPlayer != null) {
            currentWindow = audioPlayer!!.currentWindowIndex
            playWhenReady = audioPlayer!!.playWhenReady
            playbackPosition = audioPlayer!!.currentPosition
            audioPlayer!!.playWhenReady = false
            audioPlayer!!.playbackState
            audioPlayer!!.release()
            audioPlayer = null
            trackSelector = null
        }
    }

    /**
     * Builds a new player only when the old one was released. Example: paused at 30,000 ms gives
     * seekTo(currentWindow, 30000) before prepare. The view is pointed at this player again.
     */
    private fun initializePlayer() {
        if (audioPlayer == null) {
            val adaptiveTrackSelectionFactory = AdaptiveTrackSelection.Factory()
            trackSelector = DefaultTrackSelector(adaptiveTrackSelectionFactory)
            audioPlayer = SimpleExoPlayer.Builder(
                this, DefaultRenderersFactory(this)
            ).setTrackSelector(trackSelector!!).setBandwidthMeter(bandwidthMeter).build()
            audioPlayer!!.addListener(this)

            audioPlayerView.player = audioPlayer
            audioPlayer!!.playWhenReady = playWhenReady
            if (playbackPosition > 0L) {
                audioPlayer!!.seekTo(currentWindow, playbackPosition)
            } else if (currentProgress > 0L) {
                audioPlayer!!.seekTo(currentWindow, currentProgress)
            }
            mediaDataSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
                MediaItem.fromUri(Uri.parse(audioUrl))
            )

            // With resetPosition and resetState false, prepare keeps the seek made above.
            audioPlayer!!.prepare(mediaDataSource, false, false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The home arrow behaves like back.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Stops audio that is playing, closes the screen and cancels any running download.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        if (audioPlayer != null) {
            if (audioPlayer!!.playWhenReady) {
                audioPlayer!!.stop()
            }
        }
        finish()
        cancelAsyncTask()

    }

    private fun cancelAsyncTask() {
        if (download != null) {
            if (!download!!.isCancelled) {
                download!!.cancel(true)
            }
        }
    }

    /**
     * Back is routed through onBackPressed; returning false reports the event as not consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            // The end of on-screen audio closes the screen.
            Player.STATE_ENDED -> {
                onBackPressed()
            }
        }
    }

    /**
     * onStop may have stopped the service after the video button, so the intent is rebuilt and the
     * service started again before onStart binds.
     */
    override fun onRestart() {
        super.onRestart()
        isVideoBtnClicked = false

        setupAudioService()
    }

    override fun onStart() {
        super.onStart()
        // BIND_AUTO_CREATE creates the service if needed; the stored result guards later unbinds.
        isServiceBound = bindService(mIntent, audioConnection, Context.BIND_AUTO_CREATE)
        setUI()
    }

    private fun setUI() {}

}
