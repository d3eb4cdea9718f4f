/*
 * Shows one course's details, fetched by its id, and lets the user favorite, share, comment on,
 * rate and download its lessons. onCreate reads the id from an app link in the intent data or from
 * one of several course extras. onResume then observes the user's downloaded videos, and each
 * emission calls loadCourseDetailData, which shows an overlay and enqueues the detail request with
 * CourseDetailLoadCallback. The flags loadingState and isSuccessDetail gate the menu actions.
 * Comment and rating calls run through RxJava disposables that onDestroy clears, and EventBus
 * delivers ErrorEvent only between onStart and onStop.
 */
package com.evvirio.aungmyin.ui.activities

import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.CommentMoreAdapter
import com.evvirio.aungmyin.adapters.SectionsAdapter
import com.evvirio.aungmyin.database.DownloadVideoViewModel
import com.evvirio.aungmyin.database.DownloadVideoViewModelFactory
import com.evvirio.aungmyin.events.ErrorEvent
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.ui.plan.PackageActivity
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.MyDialogUty
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.rec.setSafeOnClickListener
import com.evvirio.aungmyin.viewobjects.CommentListModel
import com.evvirio.aungmyin.viewobjects.Course
import com.evvirio.aungmyin.viewobjects.CourseByCategory
import com.evvirio.aungmyin.viewobjects.CourseDetail
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject
import com.evvirio.aungmyin.viewobjects.FreeCourse
import com.evvirio.aungmyin.viewobjects.PopularCourse
import com.evvirio.aungmyin.viewobjects.RecommendedCourse
import com.evvirio.aungmyin.viewobjects.RelatedCourse
import com.evvirio.aungmyin.viewobjects.SliderImage
import com.evvirio.aungmyin.viewobjects.UserProfile
import com.facebook.appevents.AppEventsLogger

import comm.comquas.docagov.uty.itf.MyRecyclerViewRowClickListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_course_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.HttpException

class CourseDetailActivity : AppCompatActivity() {

    /**
     * Prefix joined onto messages sent to DebuggingLog.
     */
    val TAG: String = CourseDetailActivity::class.java.simpleName

    /**
     * These view fields are assigned in initializeComponents, so touching any of them before that
     * call throws UninitializedPropertyAccessException.
     */
    lateinit var courseImageIv: ImageView
    lateinit var courseTitleTv: TextView
    lateinit var courseTypeTv: TextView
    lateinit var categoryTv: TextView
    lateinit var teacherProfileIv: ImageView
    lateinit var teacherNameTv: TextView
    lateinit var teacherPositionTv: TextView
    lateinit var descriptionTv: TextView
    lateinit var objectiveTv: TextView
    lateinit var descriptionTitleTv: TextView
    lateinit var objectiveTitleTv: TextView
    lateinit var courseLevelTv: TextView
    lateinit var lectureCountTv: TextView
    lateinit var fileCountTv: TextView
    lateinit var subscribeBtn: AppCompatButton
    lateinit var builder: AlertDialog.Builder
    lateinit var dialog: AlertDialog
    lateinit var teacherView: ConstraintLayout
    lateinit var lectureTitleTv: TextView
    lateinit var lecturesDownloadTv: TextView
    private lateinit var separatorOne: View
    private lateinit var separatorTwo: View
    private lateinit var separatorThree: View
    private lateinit var separatorFour: View
    lateinit var favItem: ImageButton
    lateinit var pg: ProgressBar
    lateinit var errorTv: AppCompatTextView
    /**
     * Overlay inflated from overlay_view and kept detached; loadCourseDetailData attaches it on
     * each load.
     */
    lateinit var view: View
    lateinit var favMenuItem: MenuItem
    lateinit var shareMenuItem: MenuItem
    lateinit var courseDetailMainLayout: CoordinatorLayout
    private lateinit var courseDetailLayout: LinearLayout
    private lateinit var certificateQuizBtn: Button
    private lateinit var retryBtn: Button
    private lateinit var noConnectionTv: TextView

    /**
     * True while a comment page request is in flight, so the view-more button cannot start a
     * second, overlapping page request.
     */
    private var isLoading: Boolean = false
    /**
     * Set when the intent carries a course_id extra; the home button then opens MainActivity
     * instead of going back.
     */
    private var isNotification: Boolean = false

    private var courseName: String = ""
    /**
     * Read from Pref in initializeComponents and sent as "Bearer <token>" with every request.
     */
    var token: String = ""
    var imageUrl: String = ""
    var language: String = ""
    /**
     * Resolved in onCreate to the documents/video folder under the app's internal files directory.
     */
    private lateinit var downloadVideoPath: File

    private var compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Lazily created on the first comment or rating call; the detail and favorite requests build
     * their own ELearningApi instances.
     */
    private val myApiService by lazy {
        ELearningApi.create(this)
    }
    /**
     * Comment page number, starting at 1; setupRecycler resets it and callCommentList lowers it
     * again when a later page fails.
     */
    private var page: Int = 1
    private val downloadVideoFolderPath: String = "documents/video"

    /**
     * Latest list emitted by the download view model in onResume; the same list is also written to
     * Pref.
     */
    var allVideos: List<DownloadVideoObject>? = null

    private val preference: Pref by lazy { Pref(this) }
    /**
     * A single dialog shared by the rating and comment calls; each call dismisses the previous one
     * before replacing it.
     */
    private var loadingDialog: AppCompatDialog? = null
    internal val mmUtils by lazy {
        MmUtils(this)
    }

    /**
     * At most one of these is filled in onCreate per matching extra key; they only carry the id,
     * and for some keys the name, used by the rest of the screen.
     */
    private var sliderCourse: SliderImage? = null
    private var popularCourse: PopularCourse? = null
    private var freeCourse: FreeCourse? = null
    private var recommendedCourse: RecommendedCourse? = null
    private var relatedCourse: RelatedCourse? = null
    var course: Course? = null
    private var courseByCategory: CourseByCategory? = null
    private lateinit var sectionRecyclerView:RecyclerView

    /**
     * Must run right after setContentView, since findViewById only resolves views of the inflated
     * layout; it also creates the events logger, the section adapter and the token.
     */
    private fun initializeComponents() {
        //Returns AppEventsLogger to log the page details
        logger = AppEventsLogger.newLogger(this)
        courseImageIv = findViewById(R.id.iv_course_image)
        sectionRecyclerView = findViewById(R.id.lv_lectures)
        courseTitleTv = findViewById(R.id.tv_course_title)
        categoryTv = findViewById(R.id.tv_category)
        certificateQuizBtn = findViewById(R.id.btn_certificate)
        retryBtn = findViewById(R.id.btn_retry_courseDetail)
        noConnectionTv = findViewById(R.id.error_tv_courseDetail)
        lectureCountTv = findViewById(R.id.tv_lecture_count)
        fileCountTv = findViewById(R.id.tv_file_count)
        courseTypeTv = findViewById(R.id.tv_course_type)
        courseLevelTv = findViewById(R.id.tv_course_level)
        subscribeBtn = findViewById(R.id.btn_buy_course)
        teacherProfileIv = findViewById(R.id.iv_teacher_profile)
        teacherNameTv = findViewById(R.id.tv_teacher_name)
        teacherPositionTv = findViewById(R.id.tv_teacher_position)
        teacherView = findViewById(R.id.teacher_view)
        descriptionTitleTv = findViewById(R.id.tv_description_title)
        descriptionTv = findViewById(R.id.tv_about_course)
        objectiveTitleTv = findViewById(R.id.tv_objective_title)
        objectiveTv = findViewById(R.id.tv_objective)
        lectureTitleTv = findViewById(R.id.tv_lecture_title_text)
        lecturesDownloadTv = findViewById(R.id.tv_all_lectures_download)
        courseDetailMainLayout = findViewById(R.id.course_detail_main)
        courseDetailLayout = findViewById(R.id.toggleUi)
        separatorOne = findViewById(R.id.view1)
        separatorTwo = findViewById(R.id.view_sp)
        separatorThree = findViewById(R.id.view)
        separatorFour = findViewById(R.id.view4)
        val inflater = LayoutInflater.from(this)
        // Inflating with the coordinator as root but attachToRoot false gives the overlay matching
        // layout params while leaving it detached, so it can be added and removed again later.
        view = inflater.inflate(R.layout.overlay_view, courseDetailMainLayout, false)
        // errorTv and pg belong to the overlay, not the activity layout, so they are found on the
        // overlay view.
        errorTv = view.findViewById(R.id.errorTv)
        pg = view.findViewById(R.id.pb_loading)
        favPb = findViewById(R.id.pb_fav_course_detail)
        sectionRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SectionsAdapter()
        // Nested scrolling is off so the lecture list does not scroll on its own inside the
        // enclosing scrolling parent.
        sectionRecyclerView.isNestedScrollingEnabled = false
        sectionRecyclerView.adapter = adapter
        token = Pref(applicationContext).token

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before initializeComponents and the synthetic view accessors such
        // as toolbar are used.
        setContentView(R.layout.activity_course_detail)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("")
        Log.e("asdf","onCreate: course detail")
        initializeComponents()
        // App links carry the course id in the intent data; extras checked later can still
        // overwrite courseId.
        if (intent != null) {
            appLinkData = intent.data
            if (appLinkData != null) {
                DebuggingLog.logInfo(TAG + "Course Id By AppShare::" + appLinkData)
                val id = appLinkData.toString()

                // The course id follows a fixed-length link prefix
                if (id.contains("app.learning.example")) {
                    // Certificate links are passed on to CertificateCourseDetailActivity with the
                    // parsed id, and this activity finishes without an animation; finish does not
                    // return early, so the rest of onCreate still runs.
                    if (!id.contains("certificate")) {
                        // Everything after the fixed offset must be digits only. A shorter link or
                        // a non-numeric remainder leaves courseId at 0, whose detail fails to load.
                        courseId = id.drop(29).toIntOrNull() ?: 0
                    } else {
                        courseId = id.drop(41).toIntOrNull() ?: 0
                        val courseIntent = Intent(
                            this@CourseDetailActivity,
                            CertificateCourseDetailActivity::class.java
                        )
                        courseIntent.putExtra("course_id", courseId)
                        startActivity(courseIntent)
                        overridePendingTransition(0, 0)
                        finish()
                    }
                } else if (id.contains("learnapp.example")) {
                    if (!id.contains("certificate")) {
                        courseId = id.drop(28).toIntOrNull() ?: 0

                    } else {
                        courseId = id.drop(40).toIntOrNull() ?: 0
                        val courseIntent = Intent(
                            this@CourseDetailActivity,
                            CertificateCourseDetailActivity::class.java
                        )
                        courseIntent.putExtra("course_id", courseId)
                        startActivity(courseIntent)
                        overridePendingTransition(0, 0)
                        finish()
                    }
                }
            }
        }

        // Each extra key is checked on its own, so if several are present the last matching block
        // sets courseId and courseType; the !! calls throw if the parcelled object has a null id
        // or name.
        if (intent.extras != null) {
            //Recommended Course
            if (intent.hasExtra("recommendedCourse")) {
                recommendedCourse =
                    intent.extras?.get("recommendedCourse") as RecommendedCourse
                courseId = recommendedCourse!!.id!!
                courseName = recommendedCourse!!.name!!
                courseType = "recommended_course"
                // Only the recommended-course path fills imageUrl; the slider and related paths
                // leave courseName empty, and that empty name becomes the share subject.
                imageUrl = recommendedCourse!!.image!!
            }

            //Popular Course
            if (intent.hasExtra("popularCourse")) {
                popularCourse = intent.extras?.get("popularCourse") as PopularCourse
                courseId = popularCourse!!.id!!
                courseName = popularCourse!!.name!!
                courseType = "popular_course"
            }

            //Free Course
            if (intent.hasExtra("freeCourse")) {
                freeCourse = intent.extras?.get("freeCourse") as FreeCourse
                courseId = freeCourse!!.id!!
                courseName = freeCourse!!.name!!
                courseType = "free_course"
            }

            //Course
            if (intent.hasExtra("course")) {
                course = intent.extras?.get("course") as Course
                courseId = course!!.id!!
                courseName = course!!.name!!
                courseType = "course"
            }

            //Course by category
            if (intent.hasExtra("course_by_category")) {
                courseByCategory = intent.extras?.get("course_by_category") as CourseByCategory
                courseId = courseByCategory!!.id!!
                courseName = courseByCategory!!.name!!
                courseType = "course_by_category"
            }

            //Favorite course
            if (intent.hasExtra("fav_course")) {
                course = intent.extras?.get("fav_course") as Course
                courseId = course!!.id!!
                courseName = course!!.name!!
                courseType = "fav_course"
            }

            //Slider course
            if (intent.hasExtra("slider_course")) {
                sliderCourse = intent.extras?.get("slider_course") as SliderImage
                courseId = sliderCourse!!.id!!
                courseType = "sliderCourse"
            }

            if (intent.hasExtra("relatedCourse")) {
                relatedCourse = intent.extras?.get("relatedCourse") as RelatedCourse
                courseId = relatedCourse!!.id!!
                courseType = "relatedCourse"
            }

            // A course_id extra marks a notification launch; openSubscription turns true only when
            // the pay extra is the exact string "true", and a missing or different value leaves it
            // false.
            if (intent.hasExtra("course_id")) {
                courseId = intent.getIntExtra("course_id", 0)
                isNotification = true

                if (intent.getStringExtra("pay") == "true") {
                    openSubscription = true
                }
            }
        }

        // Both string variants go to MmUtils.convert, which returns the text shown.
        noConnectionTv.text = MmUtils(applicationContext).convert(getString(R.string.no_connection_str_mm), getString(R.string.no_connection_str))
        retryBtn.text = MmUtils(applicationContext).convert(getString(R.string.retry_btn_str_mm), getString(R.string.retry_btn_str))

        // mkdirs also creates any missing parent folders; nothing happens if the folder already
        // exists.
        downloadVideoPath = File(filesDir, downloadVideoFolderPath)
        if (!downloadVideoPath.exists()) {
            downloadVideoPath.mkdirs()
        }

        subscribeBtn.setOnClickListener {
            val intent = Intent(this,SubscriptPaymentActivity::class.java)
            startActivity(intent)
        }

        // Retry restarts this activity with its own intent, so the link or extras are parsed again
        // from scratch, with no transition animation either way.
        retryBtn.setOnClickListener {
            finish()
            overridePendingTransition(0, 0);
            startActivity(intent)
            overridePendingTransition(0, 0);
        }

        certificateQuizBtn.setOnClickListener {
        }

        // Hidden at start. Tapping it opens a confirmation dialog whose yes button starts
        // downloading every lesson.
        lecturesDownloadTv.visibility = View.GONE
        lecturesDownloadTv.setOnClickListener {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.custom_dialog_all_lecture)

            val downloadAllBtn = dialog.findViewById<Button>(R.id.dialog_button_yes)
            downloadAllBtn.setOnClickListener {
                dialog.dismiss()
                // The isInitialized check stops the tap from throwing when the course detail has
                // not loaded yet; null or empty lessons start nothing.
                if (this::courseDetail.isInitialized && !courseDetail.lessons.isNullOrEmpty()) {
                    downloadAllVideos(courseDetail.lessons!!)
                }
            }
            dialog.show()
        }

        // A userPackage of 0 hides the rating row; with no stored profile it shows.
        var userProfile: UserProfile? = preference.getUserProfile()
        if (userProfile?.userPackage != 0) {
            llRating.visibility = View.VISIBLE
        } else {
            llRating.visibility = View.GONE
        }

        // setSafeOnClickListener from the project's rec utilities wraps the click listener.
        tvComment.setSafeOnClickListener {
            showCommentDialog()
        }

        // Builds the comment list and requests its first page right away.
        setupRecycler()

        btnViewMore.setSafeOnClickListener {
            // The next page is requested only while the adapter reports more data and no request
            // is pending; page is bumped first, and callCommentList lowers it again if that page
            // fails.
            if (commentMoreAdapter.isMoreDataAvailable() and !isLoading) {
                page++
                callCommentList()
            }

        }

        btnRating.setSafeOnClickListener {
            showRatingDialog()
        }
    }


    /**
     * Each resume gets the activity-scoped DownloadVideoViewModel and observes the user's videos;
     * the !! on userCode throws when no user code is stored.
     */
    override fun onResume() {
        super.onResume()
      val viewModel: DownloadVideoViewModel =
            ViewModelProviders.of(
                this,
                DownloadVideoViewModelFactory(application)
            )
                .get(DownloadVideoViewModel::class.java)
        val userCode: String = Pref(this).userCode!!
        viewModel.getAllVideos(userCode)
            .observe(
                this,
                Observer<List<DownloadVideoObject>?> { list ->
                    if (!list!!.isEmpty()) {
                        allVideos = list
                        loadCourseDetailData()
                        Pref(this).downloadVideos = allVideos
                    } else {
                        allVideos = list
                        loadCourseDetailData()
                        Pref(this).downloadVideos = allVideos
                    }
                }
            )
    }

    /**
     * Keeps the favorite and share items in fields; the !! calls throw if the menu resource lacks
     * either id.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_course_details, menu)
        favMenuItem = menu?.findItem(R.id.nav_course_fav)!!
        shareMenuItem = menu!!.findItem(R.id.nav_course_share)!!
        shareMenuItem.setTitle(mmUtils.convert(getString(R.string.menu_share_mm), getString(R.string.menu_share)))
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        // Home acts only when no load is running; during a load it disables the item and falls
        // through to the default handling.
        if (id == android.R.id.home) {
            when (!loadingState) {
                true -> {
                    item?.isEnabled = true
                    if (isNotification) {
                        val intent = Intent(this, MainActivity::class.java)
                        startActivity(intent)
                    } else {
                        onBackPressed()
                    }

                    return true
                }
                else -> {
                    item?.isEnabled = false
                }
            }
        } else if (id == R.id.nav_course_fav) {
            // Favorite and share need a successful detail load and no load in progress; otherwise
            // the item is disabled and nothing is sent.
            if (isSuccessDetail) {
                when (!loadingState) {
                    true -> {
                        item?.isEnabled = true
                        postFavorite("Bearer $token")
                    }
                    else -> {
                        item?.isEnabled = false
                    }
                }
            }
        } else if (id == R.id.nav_course_share) {
            if (isSuccessDetail) {
                when (!loadingState) {
                    true -> {
                        item?.isEnabled = true
                        // The shared text is a course URL that ends with the current courseId, and
                        // the course name becomes the subject.
                        val intent = Intent(Intent.ACTION_SEND)
                            .apply {
                                type = "text/plain"
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                putExtra(Intent.EXTRA_SUBJECT, courseName)
                                putExtra(Intent.EXTRA_TEXT, "https://www.learnapp.example/course/$courseId")
                            }
                        startActivity(Intent.createChooser(intent, "Share Link!"))
                    }
                    else -> {
                        item?.isEnabled = false
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Removing the overlay from any old parent first is required, because adding a view that
     * already has a parent throws IllegalStateException; the detail response is handled by
     * CourseDetailLoadCallback.
     */
    internal fun loadCourseDetailData() {
        if (view.getParent() != null) {
            (view.getParent() as ViewGroup).removeView(view)
        }
        courseDetailMainLayout.addView(view)

        // Set before the request so the menu handlers ignore taps until the load finishes.
        loadingState = true
        val myService = ELearningApi.create(applicationContext)
        myService.getCourseDetail(courseId.toString(), "Bearer $token")
            .enqueue(CourseDetailLoadCallback(this))
    }

    /**
     * Stays 0 until the link or an extra supplies an id; a request for id 0 is still sent.
     */
    var courseId: Int = 0

    /**
     * Request code for the package screen, matched in onActivityResult.
     */
    private val requestDoSubscribe = 1002
    /**
     * Opens PackageActivity for a result under requestDoSubscribe.
     */
    internal fun subscribeBtnClick(){
        startActivityForResult(Intent(this, PackageActivity::class.java),requestDoSubscribe)
    }

    /**
     * Each download gets the size of the whole list, so the completion dialog can compare it with
     * the files on disk, and its place in the list, which numbers its file. The downloads run one
     * after another off the main thread, so that polling does not block the UI.
     */
    internal fun downloadAllVideos(videoUrls: List<String>) {
        // A single background thread runs the downloads in list order; each downloadEachVideo call
        // returns only once its download succeeds or fails.
        Thread {
            for ((index, videoUrl) in videoUrls.withIndex()) {
                downloadEachVideo(videoUrl, videoUrls.size, index)
            }
        }.start()
    }

    /**
     * Builds one DownloadManager request, enqueues it, then polls its row until it ends. Files are
     * named from the lecture title text plus a 1-based number, so index 0 becomes "<title> 1.mp4".
     * Any exception is only logged, and the loop moves on to the next URL.
     */
    private fun downloadEachVideo(videoUrl: String, urlCount: Int, index: Int) {
        try {
            val videoDownloadRef = DownloadManager.Request(Uri.parse(videoUrl))
            videoDownloadRef.setTitle("Course Video")
            videoDownloadRef.setDescription("Downloading..")
            videoDownloadRef.setDestinationInExternalPublicDir(
                downloadVideoPath.absolutePath,
                "${lectureTitleTv.getText()} ${index + 1}.mp4"
            )
            videoDownloadRef.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            videoDownloadRef.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)

            val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val downloadId = downloadManager.enqueue(videoDownloadRef)

            val query = DownloadManager.Query()
            query.setFilterById(downloadId)
            // Filtering by every status means the query returns this download's row whatever state
            // it is in.
            query.setFilterByStatus(DownloadManager.STATUS_PAUSED or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_PENDING or DownloadManager.STATUS_SUCCESSFUL or DownloadManager.STATUS_FAILED)

            // Polls the download status until it succeeds or fails
            var downloading = true
            // This loop blocks the calling thread until this download's row reports success or
            // failure, or the activity is destroyed.
            while (downloading && !isDestroyed) {
                val cursor = downloadManager.query(query)
                if (cursor.moveToFirst()) {
                    when (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            downloading = false
                            // The success dialog appears once the folder's file count equals the
                            // list size; for example, with 3 URLs it shows after the third file
                            // lands. Files already in the folder count too.
                            if (urlCount == downloadedVideoCount()) {
                                // This method runs on the download thread, so the dialog has to be
                                // built and shown on the UI thread.
                                runOnUiThread {
                                    AlertDialog.Builder(this)
                                        .setCancelable(false)
                                        .setMessage("Downloaded all videos successfully!!")
                                        .setPositiveButton("Ok", null)
                                        .show()
                                }
                            }
                        }
                        DownloadManager.STATUS_FAILED -> downloading = false
                    }
                }
                // Each poll opens a new cursor, so it is closed every pass to avoid leaking
                // cursors.
                cursor.close()
            }

        } catch (e: Exception) {
            DebuggingLog.logError(TAG + "Error CertificatePath::" + e.message)
        }
    }

    /**
     * Returns 0 when the folder does not exist, otherwise the number of entries listFiles reports
     * in it.
     */
    private fun downloadedVideoCount(): Int {
        val downloadedFiles = Environment.getExternalStoragePublicDirectory(downloadVideoPath.absolutePath)

        return when (!downloadedFiles.exists()) {
            true -> 0
            else -> downloadedFiles.listFiles().size
        }
    }

    /**
     * loadCourseDetailData sets loadingState to true; the menu handlers read it together with
     * isSuccessDetail before acting.
     */
    internal var loadingState:Boolean = false
    internal var isSuccessDetail: Boolean = false
    /**
     * Reveals the separators, the teacher image and the section titles once content is ready; it
     * is internal so code outside this class can call it.
     */
    internal fun hideLoadingUI() {
        separatorOne.visibility = View.VISIBLE
        separatorTwo.visibility = View.VISIBLE
        separatorThree.visibility = View.VISIBLE
        separatorFour.visibility = View.VISIBLE
        teacherProfileIv.visibility = View.VISIBLE
        descriptionTitleTv.visibility = View.VISIBLE
        objectiveTitleTv.visibility = View.VISIBLE
        lectureTitleTv.visibility = View.VISIBLE
    }

    private lateinit var favPb: ProgressBar
    /**
     * Shows a blocking loading dialog and sends the favorite toggle; the token passed in already
     * carries the Bearer prefix, and FavoriteStatusCallback handles the reply.
     */
    private fun postFavorite(token: String) {
        showLoadingDialog()
        val myService = ELearningApi.create(this)
        myService.doCourseFavorite(courseId.toString(),token).enqueue(FavoriteStatusCallback(this))
    }

    /**
     * Set in onCreate from the pay extra of a notification launch.
     */
    var openSubscription: Boolean = false
    private lateinit var courseType: String
    /**
     * A lateinit field, so readers must check isInitialized, as the download dialog does, before
     * it is assigned.
     */
    lateinit var courseDetail: CourseDetail
    lateinit var adapter: SectionsAdapter


    override fun onStart() {
        super.onStart()
        // Registration lasts from onStart to onStop, so ErrorEvents only reach the screen while it
        // is visible.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    private var appLinkData: Uri? = null
    var likeStatus: Int = 0

    /**
     * Runs on the main thread. It acts only while the detail content is visible, hiding the
     * loading overlay and swapping the detail layout for the error frame with its retry button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onErrorEvent(event: ErrorEvent) {
        if (event.isError) {
            if (ll_course_detail.visibility == View.VISIBLE) {
                view.visibility = View.GONE
                view.isEnabled = true
                view.isClickable = true

                error_frame_courseDetail.visibility = View.VISIBLE
                courseDetailLayout.visibility = View.GONE
            }
        }
    }

    /**
     * For app-link launches the activity starts MainActivity, so the user does not fall out of the
     * app after leaving this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        when {
            appLinkData == null -> finish()
            else -> {
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Back is handled through onBackPressed, and the key is reported as unhandled by returning
     * false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return false
        }

        return super.onKeyDown(keyCode, event)
    }

    //App Event
    private lateinit var logger: AppEventsLogger
    /**
     * The course name is always logged; a category event is added only when the category is
     * non-empty, so ("Math", "") logs one event and ("Math", "Science") logs two.
     */
    internal fun logCourseNameEvent(courseName: String, category: String) {
        when(category) {
            "" -> logger.logEvent("Course Name - $courseName")
            else -> {
                logger.logEvent("Course Name - $courseName")
                logger.logEvent("Category Name - $category")
            }
        }
    }

    /**
     * Registers an observer that copies each non-null emission of the user's videos into the local
     * list, then returns that list.
     */
    private fun getAllDownloadedVideo(): List<DownloadVideoObject> {
        val viewModel: DownloadVideoViewModel = ViewModelProviders.of(
            this,
            DownloadVideoViewModelFactory(application)
        ).get(DownloadVideoViewModel::class.java)

        var downloadVideos: List<DownloadVideoObject> = ArrayList()
        val userCode = Pref(this).userCode!!
        viewModel.getAllVideos(userCode).observe(this, Observer<List<DownloadVideoObject>?> { list ->
            if (list != null) {
                downloadVideos = list
            }
        })
        return downloadVideos
    }

    /**
     * Shows a non-cancelable loading dialog and keeps it in the builder and dialog fields; the
     * window size is set after show, once the dialog window exists.
     */
    private fun showLoadingDialog() {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.loading_progresss_dialog, null)

        builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        if (view.getParent() != null) {
            (view.getParent() as ViewGroup).removeView(view)
        }
        builder.setView(view)
        dialog = builder.create()
        dialog.show()

        // Copying the current attributes first keeps the other window settings; only the width
        // (700 px) and the wrap-content height change.
        if (dialog.getWindow() != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.getWindow()?.getAttributes())
            layoutParams.width = 700
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.getWindow()?.setAttributes(layoutParams)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestDoSubscribe) {

        }
    }

    /**
     * Reloads the course image for the new orientation, using the portrait image or the landscape
     * one; it reads courseDetail, which throws if the detail was never assigned.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            GlideApp.with(applicationContext).asBitmap().load(courseDetail.image).into(courseImageIv)
        } else {
            GlideApp.with(applicationContext).asBitmap().load(courseDetail.landscapeImage).into(courseImageIv)
        }
    }

    /**
     * Backing list shared with CommentMoreAdapter; it is changed in place and the adapter is then
     * notified.
     */
    private lateinit var commentList: MutableList<CommentListModel.Data>

    private lateinit var commentMoreAdapter: CommentMoreAdapter

    /**
     * Resets to page 1 with a new list and adapter, so after a comment is posted the list is
     * rebuilt from scratch, then fetches the first page.
     */
    private fun setupRecycler() {
        page = 1
        recyclerView?.run {
            setLayoutManager(LinearLayoutManager(this@CourseDetailActivity))
            setNestedScrollingEnabled(false)
            ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        }
        commentList = mutableListOf<CommentListModel.Data>()

        commentMoreAdapter = CommentMoreAdapter(
            commentList,
            MyRecyclerViewRowClickListener { v, parentPosition, typeName ->
            })

        recyclerView?.run {
            adapter = commentMoreAdapter
        }

        callCommentList()
    }

    private fun callCommentList() {

        // Later pages first append a placeholder row whose last argument is true, shown as a
        // loading row; both result handlers remove it by index size - 1, which relies on it still
        // being last.
        if (page >= 2) {
            // Placeholder row shown while the next page loads
            commentList.add(
                CommentListModel.Data(
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    true
                )

            )

            commentMoreAdapter.run {

                notifyItemInserted(commentList.size - 1)
            }
        }

        // The page number is the only query parameter.
        var queryMap = mutableMapOf<String, String>(
            "page" to (page.toString()),
        )

        compositeDisposable.add(
            myApiService.callCommentList("course",courseId.toString(), "Bearer $token", queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    isLoading = true
                }
                .doAfterTerminate {
                }
                .doFinally { isLoading = false }
                .subscribe(
                    {
                        // For later pages the placeholder is removed first; an empty page shows a
                        // toast, hides the view-more button and tells the adapter no more data
                        // exists, so later taps do nothing.
                        if (page != 1) {
                            commentList.removeAt(commentList.size - 1)

                            if ((it.data?.size ?: 0) != 0) {
                                commentList.addAll(it.data as List<CommentListModel.Data>)
                            } else {
                                Toast.makeText(this, "No More Data", Toast.LENGTH_LONG).show()
                                btnViewMore?.visibility = View.GONE
                                commentMoreAdapter.run {
                                    setMoreDataAvailable(false)
                                }
                            }
                            commentMoreAdapter.run {
                                notifyDataChanged()
                            }
                        } else {
                            // On page 1 the title and view-more button appear only when at least
                            // one comment came back.
                            commentList.addAll(it.data as List<CommentListModel.Data>)
                            commentMoreAdapter.run {
                                notifyDataChanged()
                            }

                            if(it.data!!.isNotEmpty()) {

                                tvCommentTitle?.visibility = View.VISIBLE

                                btnViewMore?.visibility = View.VISIBLE

                            }
                        }
                    }
                    ,
                    { error: Throwable? ->
                        if (page >= 2) {
                            commentList.removeAt(commentList.size - 1)
                            commentMoreAdapter.notifyDataChanged()
                            --page
                            Toast.makeText(this, error?.message.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                )
        )
    }

    /**
     * Sends a rating, replacing any open loading dialog on subscribe and dismissing it when the
     * call ends; CallRating3 handles success and errors show their message as a toast.
     */
    private fun callRating(type:String,map: MutableMap<String, String>) {

        compositeDisposable.add(
            myApiService.callRating(type,"Bearer $token", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    loadingDialog?.dismiss()
                    loadingDialog = MyDialogUty.showLoadingDialog(this)
                }
                .doAfterTerminate {
                    loadingDialog?.dismiss()
                }
                .subscribe(
                    CallRating3(this),
                    { error: Throwable? ->
                        error?.message.toString().let {
                            Toast.makeText(this, "$it", Toast.LENGTH_SHORT).show()
                        }
                        val isHttpException = error is HttpException
                    }
                )
        )
    }
    /**
     * Posts a comment under the same loading-dialog handling; on success it rebuilds the comment
     * list from page 1 so the new comment can appear.
     */
    private fun callComment(type:String,map: MutableMap<String, String>) {

        compositeDisposable.add(
            myApiService.callComment(type,"Bearer $token", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    loadingDialog?.dismiss()
                    loadingDialog = MyDialogUty.showLoadingDialog(this)
                }
                .doAfterTerminate {
                    loadingDialog?.dismiss()
                }
                .subscribe(
                    {
                        Toast.makeText(this, "Comment '${it.comment}' create success.", Toast.LENGTH_SHORT).show()

                       setupRecycler()

                    },
                    { error: Throwable? ->
                        error?.message.toString().let {
                            Toast.makeText(this, "$it", Toast.LENGTH_SHORT).show()
                        }
                        val isHttpException = error is HttpException
                    }
                )
        )
    }
    /**
     * The optional title replaces the dialog heading; sending closes the dialog and posts the user
     * id, the course id and the typed text.
     */
    private fun showCommentDialog(title: String? = null) {
        val dialog = AppCompatDialog(this, R.style.MyAppCompatDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)

        dialog.setContentView(R.layout.dialog_write_comment)

        val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)
        if (title != null && tvTitle != null) tvTitle.text = title
        val etReview = dialog.findViewById<EditText>(R.id.etReview)

        val btnFeedbackSend = dialog.findViewById<Button>(R.id.btnFeedbackSend)
        if (btnFeedbackSend != null) {
            btnFeedbackSend.setSafeOnClickListener {
                dialog.dismiss()
                val map = mutableMapOf<String, String>()
                map.put("user_id", Pref(applicationContext).userId.toString())
                map.put("course_id", courseId.toString())
                map.put("comment", etReview?.text.toString())
                callComment("course",map)
            }
        }


        dialog.show()
    }
    private fun showRatingDialog(title: String? = null) {
        val dialog = AppCompatDialog(this, R.style.MyAppCompatDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)

        dialog.setContentView(R.layout.dialog_rating)

        val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)
        if (title != null && tvTitle != null) tvTitle.text = title
        val rbRating = dialog.findViewById<AppCompatRatingBar>(R.id.rbRating)
        rbRating?.isEnabled = true
        rbRating?.isClickable = true
        // Holds the last rating the bar reported; if the user never touches the bar, 0 is sent.
        var rateCount = 0F
        rbRating?.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            rateCount = rating
        }

        val btnFeedbackSend = dialog.findViewById<Button>(R.id.btnFeedbackSend)
        if (btnFeedbackSend != null) {
            btnFeedbackSend.setSafeOnClickListener {
                dialog.dismiss()
                val map = mutableMapOf<String, String>()
                map.put("user_id", Pref(applicationContext).userId.toString())
                map.put("course_id", courseId.toString())
                // The rating is cut to an integer before sending, so 3.5 stars is sent as "3".
                map.put("rating", rateCount.toInt().toString())
                callRating("course",map)
            }
        }


        dialog.show()
    }

    /**
     * Clearing the disposables drops pending comment and rating callbacks so they do not touch a
     * destroyed activity; isDestroyed also ends any download polling loop.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }
}
