/*
 * Shows one certificate course's detail screen. It reads the course id and name from whichever
 * launch extra is present, fetches the detail over the network with a bearer token from
 * preferences, and lets the user favorite, share, buy, rate and comment. Each onResume observes
 * the stored downloaded videos; on every emission it keeps them in allVideos, reloads the detail
 * and saves them to preferences. While a detail request is pending, loadingState blocks toolbar
 * actions and an overlay view covers the main layout, and an EventBus error event swaps that
 * overlay for an error frame whose retry button relaunches the same intent. Comments are paged,
 * and every Rx request joins one CompositeDisposable that is cleared in onDestroy.
 */
package com.evvirio.aungmyin.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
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
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.MyDialogUty
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.rec.setSafeOnClickListener
import com.evvirio.aungmyin.utils.showLoadingDialog
import com.evvirio.aungmyin.viewobjects.CertificateCourseDetail
import com.evvirio.aungmyin.viewobjects.CommentListModel
import com.evvirio.aungmyin.viewobjects.Course
import com.evvirio.aungmyin.viewobjects.CourseByCategory
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject
import com.evvirio.aungmyin.viewobjects.FreeCourse
import com.evvirio.aungmyin.viewobjects.PopularCourse
import com.evvirio.aungmyin.viewobjects.RecommendedCourse
import com.evvirio.aungmyin.viewobjects.RelatedCertiCourse
import com.evvirio.aungmyin.viewobjects.SliderImage
import com.facebook.appevents.AppEventsLogger

import comm.comquas.docagov.uty.itf.MyRecyclerViewRowClickListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.HttpException

class CertificateCourseDetailActivity : AppCompatActivity() {
    val TAG = CertificateCourseDetailActivity::class.java.simpleName
    /**
     * Gates the favorite and share menu actions. While false, selecting either item does nothing
     * beyond the default handling.
     */
    var isSuccessDetail = false
    /**
     * Id of the course being shown. It is used in every request, the share text and the buy and
     * Q&A intents. It stays 0 if no recognised extra is present.
     */
    var courseId = 0
    var courseName = ""
    /**
     * Raw token from preferences, read once in initializeComponents. Each request prefixes it with
     * "Bearer ".
     */
    var token = ""
    var course: Course? = null
    private var popularCourse: PopularCourse? = null
    private var freeCourse: FreeCourse? = null
    private var courseByCategory: CourseByCategory? = null
    lateinit var courseDetail: CertificateCourseDetail
    private lateinit var logger: AppEventsLogger
    private var sliderCourse: SliderImage? = null
    private var relatedCourse: RelatedCertiCourse? = null
    private var recommendedCourse: RecommendedCourse? = null
    private var appLinkData: Uri? = null
    private var isNotification: Boolean = false
    /**
     * True from the moment loadCourseDetailData starts a request. While it is true, home, favorite
     * and share are ignored and their menu item is disabled.
     */
    var loadingState: Boolean = false
    lateinit var favItem: ImageButton
    lateinit var courseImageIv: ImageView
    private lateinit var lecturesListView: RecyclerView
    lateinit var courseTitleTv: TextView
    lateinit var categoryTv: TextView
    private lateinit var favPb: ProgressBar
    lateinit var pg: ProgressBar
    lateinit var errorTv: AppCompatTextView
    /**
     * Overlay view inflated in initializeComponents. It holds the loading bar and errorTv, and is
     * re-attached to courseDetailMainLayout on every detail load.
     */
    lateinit var view: View
    lateinit var lectureCountTv: TextView
    lateinit var fileCountTv: TextView
    private lateinit var certificateQuizBtn: Button
    lateinit var courseTypeTv: TextView
    lateinit var courseFeesTv: TextView
    lateinit var buyCourseBtn: AppCompatButton
    lateinit var teacherProfileIv: ImageView
    lateinit var teacherNameTv: TextView
    lateinit var teacherPositionTv: TextView
    lateinit var teacherView: ConstraintLayout
    private var loadingDialog: AppCompatDialog? = null
    private lateinit var separatorOne: View
    private lateinit var separatorTwo: View
    private lateinit var separatorThree: View
    private lateinit var separatorFour: View
    lateinit var descriptionTitleTv: TextView
    lateinit var descriptionTv: TextView
    lateinit var objectiveTitleTv: TextView
    lateinit var objectiveTv: TextView
    lateinit var lectureTitleTv: TextView
    lateinit var lecturesDownloadTv: TextView
    lateinit var courseDetailMainLayout: CoordinatorLayout
    lateinit var favMenuItem: MenuItem
    lateinit var shareMenuItem: MenuItem
    var likeStatus = 0
    private lateinit var commentMoreAdapter: CommentMoreAdapter
    private lateinit var commentList: MutableList<CommentListModel.Data>
    /**
     * Next comment page to request. It starts at 1, goes up on each View more tap, and goes back
     * down when that page fails.
     */
    private var page = 1
    /**
     * True while a comment page request is in flight, so View more cannot start an overlapping
     * request.
     */
    private var isLoading = false
    private lateinit var noConnectionTv: TextView
    private lateinit var retryBtn: Button
    var allVideos: List<DownloadVideoObject>? = null
    private lateinit var downloadVideoPath: File
    /**
     * Request code checked in onActivityResult. A RESULT_OK for it opens the Q&A screen.
     */
    val requestUserNameEditAction = 1005
    /**
     * Relative to filesDir, so downloaded videos live in app-private storage under this subfolder.
     */
    private val downloadVideoFolderPath = "documents/video"
    /**
     * Records which launch extra supplied the course. When several extras are present, the last
     * one checked in onCreate wins.
     */
    private var courseType: String? = null
    lateinit var adapter: SectionsAdapter
    private val preference by lazy { Pref(this) }
    private val compositeDisposable = CompositeDisposable()
    /**
     * Built on first use, so the context passed in is the live activity.
     */
    private val myApiService by lazy { ELearningApi.create(this) }

    var language =""
    var imageUrl = ""

    val mmUtils by lazy {
        MmUtils(this)
    }
    /**
     * Set only for a course_id launch whose "pay" extra is the string "true".
     */
    var openSubscription: Boolean = false
    /**
     * Reads the extras, wires the retry, comment, rating and View more controls, and starts the
     * first comment page. initializeComponents must run before any view field is touched, because
     * those fields are lateinit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)

        initializeComponents()

        // The extras are checked in sequence, and each match overwrites courseId and courseType.
        // If both "course" and "fav_course" are present, courseType ends as "fav_course". The !!
        // on id and name throws if the passed object lacks them.
        if (intent.extras != null) {
            if (intent.hasExtra("recommendedCourse")) {
                val course = intent.extras!!["recommendedCourse"] as RecommendedCourse
                recommendedCourse = course
                courseId = course.id!!
                courseName = course.name!!
                courseType = "recommended_course"
            }
            if (intent.hasExtra("popularCourse")) {
                val course = intent.extras!!["popularCourse"] as PopularCourse
                this.popularCourse = course
                courseId = course.id!!
                courseName = course.name!!
                courseType = "popular_course"
            }
            if (intent.hasExtra("freeCourse")) {
                val course = intent.extras!!["freeCourse"] as FreeCourse
                this.freeCourse = course
                courseId = course.id!!
                courseName = course.name!!
                courseType = "free_course"
            }
            if (intent.hasExtra("course")) {
                val course = intent.extras!!["course"] as Course
                this.course = course
                courseId = course.id!!
                courseName = course.name!!
                courseType = "course"
            }
            if (intent.hasExtra("course_by_category")) {
                val category = intent.extras!!["course_by_category"] as CourseByCategory
                courseByCategory = category
                courseId = category.id!!
                courseName = category.name!!
                courseType = "course_by_category"
            }
            if (intent.hasExtra("fav_course")) {
                val course = intent.extras!!["fav_course"] as Course
                this.course = course
                courseId = course.id!!
                courseName = course.name!!
                courseType = "fav_course"
            }
            // This branch and relatedCourse set no courseName, so it keeps any value set earlier
            // or stays empty. The share subject and Q&A title then use that value.
            if (intent.hasExtra("slider_course")) {
                val image = intent.extras!!["slider_course"] as SliderImage
                sliderCourse = image
                courseId = image.id!!
                courseType = "sliderCourse"
            }
            if (intent.hasExtra("relatedCourse")) {
                val course = intent.extras!!["relatedCourse"] as RelatedCertiCourse
                relatedCourse = course
                courseId = course.id!!
                courseType = "relatedCourse"
            }
            // A bare id launch, for example from a notification. isNotification makes the toolbar
            // home button open MainActivity instead of going back.
            if (intent.hasExtra("course_id")) {
                courseId = intent.getIntExtra("course_id", 0)
                isNotification = true
                if (intent.getStringExtra("pay") == "true")
                    openSubscription = true
            }
        }

        noConnectionTv.text = MmUtils(applicationContext).convert(
            resources.getString(R.string.no_connection_str_mm),
            resources.getString(R.string.no_connection_str)
        )
        retryBtn.text = MmUtils(applicationContext).convert(
            resources.getString(R.string.retry_btn_str_mm),
            resources.getString(R.string.retry_btn_str)
        )

        // Makes sure the video folder exists. mkdirs also creates any missing parent folders.
        downloadVideoPath = File(filesDir, downloadVideoFolderPath)
        if (!downloadVideoPath.exists())
            downloadVideoPath.mkdirs()

        // Retry restarts this screen with the identical intent. The zero transitions make the
        // finish and restart look like an in-place reload.
        retryBtn.setOnClickListener{
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }

        lecturesDownloadTv.visibility = View.GONE
        // The rating section is hidden for users whose userPackage is 0 and shown otherwise.
        // Without a stored profile, the layout's default visibility stays.
        if (preference.userProfile != null) {
            preference.userProfile.let {
                if (it?.userPackage == 0) {
                    findViewById<LinearLayout>(R.id.llRating).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.llRating).visibility = View.VISIBLE
                }
            }
        }

        val tvComment = findViewById<TextView>(R.id.tvComment)
        tvComment.setSafeOnClickListener {
            showCommentDialog()
        }

        setupRecycler()

        val btnViewMore = findViewById<AppCompatButton>(R.id.btnViewMore)
        btnViewMore.setSafeOnClickListener {
            // `and` evaluates both sides. A new page is requested only when the adapter still
            // reports more data and no page request is running.
            if (commentMoreAdapter.isMoreDataAvailable() and !isLoading) {
                ++page
                callCommentList()
            }
        }

        val btnRating = findViewById<AppCompatButton>(R.id.btnRating)
        btnRating.setSafeOnClickListener {
            showRatingDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        val courseViewModel = ViewModelProviders.of(
            this,
            DownloadVideoViewModelFactory(application)
        ).get(DownloadVideoViewModel::class.java)

        // userCode is asserted non-null and throws if absent. The observer runs on every emission,
        // and both branches reload the course detail. When the list is empty, allVideos is set to
        // that empty list, and that value is what gets stored.
        courseViewModel.getAllVideos(Pref(this).userCode!!).observe(this,
            Observer<List<DownloadVideoObject>> { videos ->
                if (videos!!.isNotEmpty()) {
                    allVideos = videos
                    loadCourseDetailData()
                    Pref(this).setDownloadVideos(allVideos)
                } else {
                    allVideos = videos
                    loadCourseDetailData()
                    Pref(this).setDownloadVideos(allVideos)
                }
            })
    }

    /**
     * findItem is asserted non-null, so the menu resource must define both ids or this throws.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_course_details, menu)

        favMenuItem = menu!!.findItem(R.id.nav_course_fav)!!
        shareMenuItem = menu.findItem(R.id.nav_course_share)!!

        shareMenuItem.title = mmUtils.convert(
            getString(R.string.menu_share_mm), getString(R.string.menu_share))
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when {
            id == android.R.id.home -> {
                // While a detail load runs, home is swallowed and its item disabled. Once loading
                // ends, the next press re-enables it before acting.
                if (!loadingState) {
                    item.isEnabled = true
                    if (isNotification)
                        startActivity(Intent(this, MainActivity::class.java))
                    else
                        onBackPressed()
                    return true
                } else {
                    item.isEnabled = false
                }
            }
            id == R.id.nav_course_fav -> {
                if (isSuccessDetail) {
                    if (!loadingState) {
                        item.isEnabled = true
                        val header = "Bearer $token"
                        postFavorite(header)
                    } else {
                        item.isEnabled = false
                    }
                }
            }
            id == R.id.nav_course_share -> {
                if (isSuccessDetail) {
                    if (!loadingState) {
                        item.isEnabled = true
                        val sharingIntent = Intent(Intent.ACTION_SEND)
                        sharingIntent.type = "text/plain"
                        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        sharingIntent.putExtra(
                            Intent.EXTRA_SUBJECT,
                            courseName
                        )
                        // The shared text is a link built from courseId, so it works even when
                        // courseName is empty.
                        sharingIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            "https://www.courses.example/certificate_course/$courseId"
                        )
                        startActivity(Intent.createChooser(sharingIntent, "Share Link!"))
                    } else {
                        item.isEnabled = false
                    }
                }
            }
        }
        // The favorite and share branches fall through to here, as does a home press during
        // loading. Only a handled home press returns early.
        return super.onOptionsItemSelected(item)
    }

    /**
     * courseDetail is lateinit and purchaseCourse is asserted non-null. This must only run after a
     * detail response has set courseDetail, or it throws.
     */
    fun clickBuy() {
        val intent = Intent(this, BuyCoursePaymentActivity::class.java)
        intent.putExtra("course_id", courseId)
        intent.putExtra("isBoughtCourse", courseDetail.purchaseCourse!!)
        startActivity(intent)
    }

    /**
     * Entry point for each detail fetch, called again on every download-list emission. The
     * response is handled by LoadCourseDetailCallback, which receives this activity.
     */
    fun loadCourseDetailData() {
        // A view can have only one parent. Detaching the overlay first lets it be added again on
        // reloads without an IllegalStateException.
        if (view.parent != null) (view.parent as ViewGroup).removeView(view)
        courseDetailMainLayout.addView(view)

        loadingState = true

        val callback = LoadCourseDetailCallback(this)
        myApiService.getCertificateCourseDetail(courseId.toString(), "Bearer $token").enqueue(callback)
    }

    /**
     * Reveals the separators, the teacher image and the section headers. Nothing in the shown code
     * hides them, so they start hidden in the layout.
     */
    fun hideLoadingUI() {
        separatorOne.visibility = View.VISIBLE
        separatorTwo.visibility = View.VISIBLE
        separatorThree.visibility = View.VISIBLE
        separatorFour.visibility = View.VISIBLE
        teacherProfileIv.visibility = View.VISIBLE
        descriptionTitleTv.visibility = View.VISIBLE
        objectiveTitleTv.visibility = View.VISIBLE
        lectureTitleTv.visibility = View.VISIBLE
    }

    /**
     * The parameter is the complete "Bearer ..." header and shadows the token field. The loading
     * dialog is handed to FavoriteCallback along with this activity.
     */
    private fun postFavorite(token: String) {
        val dialog = showLoadingDialog(this, "Loading")

        val callback = FavoriteCallback(this, dialog)
        ELearningApi.create(this).doCertificateCourseFavorite(courseId.toString(), token).enqueue(callback)
    }

    /**
     * onErrorEvent receives events only between this register and the unregister in onStop. Events
     * posted while the screen is stopped are not delivered here.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onErrorEvent(errorEvent: ErrorEvent) {
        // The overlay is swapped for the error frame only while the detail content is visible. The
        // retry button in that frame relaunches the screen.
        if (errorEvent.isError) {
            if (findViewById<LinearLayout>(R.id.ll_course_detail).visibility == View.VISIBLE) {
                view.visibility = View.GONE
                view.isEnabled = true
                view.isClickable = true
                findViewById<RelativeLayout>(R.id.error_frame_courseDetail).visibility = View.VISIBLE
            }
        }
    }

    /**
     * super runs first and already finishes the activity in the default case. When appLinkData is
     * set, MainActivity is started as well.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        if (appLinkData == null)
            finish()
        else
            startActivity(Intent(this, MainActivity::class.java))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is routed to onBackPressed here, and false is returned so the key is not handled
        // further by super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Always logs the course name. The category is logged as a separate event only when it is
     * non-empty.
     */
    fun logCourseNameEvent(courseName: String, categoryName: String) {
        if (categoryName == "") logger.logEvent("Course Name - $courseName")
        else {
            logger.logEvent("Course Name - $courseName")
            logger.logEvent("Category Name - $categoryName")
        }
    }

    /**
     * Binds every lateinit view and creates the logger and the lecture adapter. It must precede
     * any use of those fields.
     */
    private fun initializeComponents() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        logger = AppEventsLogger.newLogger(this)

        token = Pref(applicationContext).token

        courseImageIv = findViewById(R.id.iv_course_image)
        lecturesListView = findViewById(R.id.lv_lectures)
        courseTitleTv = findViewById(R.id.tv_course_title)
        categoryTv = findViewById(R.id.tv_category)
        certificateQuizBtn = findViewById(R.id.btn_certificate)
        retryBtn = findViewById(R.id.btn_retry_courseDetail)
        noConnectionTv = findViewById(R.id.error_tv_courseDetail)
        lectureCountTv = findViewById(R.id.tv_lecture_count)
        fileCountTv = findViewById(R.id.tv_file_count)
        courseTypeTv = findViewById(R.id.tv_course_type)
        courseFeesTv = findViewById(R.id.tv_course_fees)
        buyCourseBtn = findViewById(R.id.btn_buy_course)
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
        separatorOne = findViewById(R.id.view1)
        separatorTwo = findViewById(R.id.view_sp)
        separatorThree = findViewById(R.id.view)
        separatorFour = findViewById(R.id.view4)

        val inflater = LayoutInflater.from(this)
        // attachToRoot is false, so the overlay gets layout params from courseDetailMainLayout but
        // is attached only in loadCourseDetailData.
        view = inflater.inflate(R.layout.overlay_view, courseDetailMainLayout, false)
        errorTv = view.findViewById(R.id.errorTv)
        pg = view.findViewById(R.id.pb_loading)
        // The favorite progress bar comes from the activity layout, not from the overlay.
        favPb = findViewById(R.id.pb_fav_course_detail)

        lecturesListView.layoutManager = LinearLayoutManager(this)

        adapter = SectionsAdapter()
        // Nested scrolling is off so the list scrolls with its parent instead of on its own.
        lecturesListView.isNestedScrollingEnabled = false
        lecturesListView.adapter = adapter
    }

    /**
     * Returns a list that the observer fills in place. Callers holding the returned list see
     * entries added by later emissions, and each non-empty emission is appended to what is already
     * there.
     */
    private fun getAllDownloadedVideo(): List<DownloadVideoObject> {
        val courseViewModel = ViewModelProviders.of(
            this,
            DownloadVideoViewModelFactory(application)
        ).get(DownloadVideoViewModel::class.java)
        val tempsList = ArrayList<DownloadVideoObject>()
        courseViewModel.getAllVideos(Pref(this).userCode!!).observe(this,
            Observer<List<DownloadVideoObject>> { videos ->
                DebuggingLog.logInfo("${TAG}Video Size::" + videos!!.size)
                if (videos.isNotEmpty()) {
                    tempsList.addAll(videos)
                }
            })
        return tempsList
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the name edit started with request code 1005 succeeds, the Q&A screen opens for
        // this course's id and name.
        if (requestCode == requestUserNameEditAction && resultCode == Activity.RESULT_OK) {
            val questionIntent = Intent(this, QuestionNAnswerActivity::class.java)
            questionIntent.putExtra("course_id", courseId)
            questionIntent.putExtra("course_name", courseName)
            startActivity(questionIntent)
        }
    }

    /**
     * Switches to the portrait image or the landscape image to match the new orientation.
     * courseDetail must already be set, or this throws.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            GlideApp.with(applicationContext).asBitmap()
                .load(courseDetail.image).into(courseImageIv)
        } else {
            GlideApp.with(applicationContext).asBitmap()
                .load(courseDetail.landscapeImage).into(courseImageIv)
        }
    }

    /**
     * Resets paging to page 1 with a fresh list and adapter, then fetches the first page. Calling
     * it again, as callComment does, discards every comment already loaded.
     */
    private fun setupRecycler() {
        page = 1
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(R.id.recyclerView), false)

        commentList = mutableListOf()

        val commentRowClickListener: MyRecyclerViewRowClickListener = RecyclerRowClickListener()


        commentMoreAdapter = CommentMoreAdapter(commentList, commentRowClickListener)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = commentMoreAdapter

        callCommentList()
    }

    /**
     * For page 2 and later, a placeholder row is appended before the request. It is all nulls with
     * a final true, and both the success and error paths remove the last element to drop it.
     */
    private fun callCommentList() {
        if (page >= 2) {
            commentList.add(CommentListModel.Data(
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                true
            ))
            commentMoreAdapter.notifyItemInserted(commentList.size - 1)
        }
        val queryMap = LinkedHashMap<String,String>()
        queryMap["page"] = "$page"

        // isLoading goes true on subscribe and false in doFinally, so it covers the whole request
        // whatever the outcome. CommentListAction runs after termination too.
        compositeDisposable.add(
            myApiService.callCommentList("certi_courses",courseId.toString(),"Bearer $token",queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { isLoading = true }
                .doAfterTerminate(CommentListAction)
                .doFinally { isLoading = false }
                .subscribe({ commentList1 ->
                    if (page == 1) {
                        commentList.addAll(commentList1.data!!)
                        commentMoreAdapter.notifyDataChanged()
                        if (commentList1.data.isNotEmpty()) {
                            findViewById<TextView>(R.id.tvCommentTitle).visibility = View.VISIBLE
                            findViewById<AppCompatButton>(R.id.btnViewMore).visibility = View.VISIBLE
                        }
                    } else {
                        // Removes the placeholder. An empty later page, for example page 3
                        // returning none, shows a toast, hides View more and marks the adapter as
                        // having no more data.
                        commentList.removeAt(commentList.size - 1)
                        if ((commentList1.data?.size ?: 0) != 0) {
                            commentList.addAll(commentList1.data!!)
                        } else {
                            Toast.makeText(this, "No More Data", Toast.LENGTH_LONG).show()
                            findViewById<AppCompatButton>(R.id.btnViewMore).visibility = View.GONE
                            commentMoreAdapter.setMoreDataAvailable(false)
                        }

                        commentMoreAdapter.notifyDataChanged()
                    }
                }, { throwable ->
                    if (page >= 2) {
                        commentList.removeAt(commentList.size - 1)
                        commentMoreAdapter.notifyDataChanged()
                        --page
                        Toast.makeText(this, throwable.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                })
        )
    }

    /**
     * Posts a rating, showing a loading dialog for the duration. Any earlier dialog is dismissed
     * first so only one is ever tracked in loadingDialog.
     */
    private fun callRating(type: String,queryMap: LinkedHashMap<String,String>) {
        compositeDisposable.add(
            myApiService.callRating(type,"Bearer $token",queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    loadingDialog?.dismiss()
                    loadingDialog = MyDialogUty.showLoadingDialog(this)
                }
                .doAfterTerminate {
                    loadingDialog?.dismiss()
                }
                .subscribe(CallRatingSuccessConsumer(this), { throwable ->
                    val error = throwable.message
                    // A non-HTTP error whose message contains "subscription expired" hides the
                    // rating section. Every error shows its message as a toast, and a null message
                    // prints as "null".
                    if (throwable !is HttpException) {
                        val s = error.toString()
                        if (s.contains("subscription expired")) {
                            findViewById<LinearLayout>(R.id.llRating).visibility = View.GONE
                        }
                    }
                    Toast.makeText(
                        this,
                        error.toString(),
                        Toast.LENGTH_SHORT
                    ).show()

                }

                )

        )
    }

    /**
     * Posts a comment with the same dialog handling as callRating. On success it shows the
     * returned comment in a toast and reloads the list from page 1 through setupRecycler.
     */
    private fun callComment(type: String, queryMap: LinkedHashMap<String, String>) {
        compositeDisposable.add(
            myApiService.callComment(type,"Bearer $token",queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    loadingDialog?.dismiss()
                    loadingDialog = MyDialogUty.showLoadingDialog(this)
                }
                .doAfterTerminate {
                    loadingDialog?.dismiss()
                }
                .subscribe({ commentModel ->
                    Toast.makeText(
                        this,
                        "Comment '" + commentModel.comment + "' create success.",
                        Toast.LENGTH_SHORT
                    ).show()
                    setupRecycler()
                }, { throwable ->
                    val error = throwable.message
                    if (throwable is HttpException) {
                    }
                    Toast.makeText(
                        this,
                        error.toString(),
                        Toast.LENGTH_SHORT
                    ).show()

                }

                )

        )
    }

    /**
     * Builds a fresh dialog on each call. The title stays the layout default unless one is given.
     */
    private fun showCommentDialog(title: String? = null) {
        val dialogFeedback = AppCompatDialog(this, R.style.MyAppCompatDialog)
        dialogFeedback.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogFeedback.setCancelable(true)
        dialogFeedback.setContentView(R.layout.dialog_write_comment)

        val tvTitle = dialogFeedback.findViewById<TextView>(R.id.tvTitle)
        if (title != null) {
            tvTitle?.text = title
        }
        val etComment = dialogFeedback.findViewById<EditText>(R.id.etReview)
        dialogFeedback.findViewById<Button>(R.id.btnFeedbackSend)?.setSafeOnClickListener {
            dialogFeedback.dismiss()
            val queryMap = LinkedHashMap<String,String>()

            queryMap["user_id"] = Pref(applicationContext).userId.toString()
            queryMap["certi_course_id"] = "$courseId"
            // A missing EditText turns into the text "null" through the string template.
            queryMap["comment"] = "${etComment?.text}"

            callComment("certificate-course", queryMap)
        }

        dialogFeedback.show()
    }

    private fun showRatingDialog(title: String? = null) {
        val dialogFeedback = AppCompatDialog(this, R.style.MyAppCompatDialog)
        dialogFeedback.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogFeedback.setCancelable(true)
        dialogFeedback.setContentView(R.layout.dialog_rating)

        val tvTitle = dialogFeedback.findViewById<TextView>(R.id.tvTitle)
        if (title != null) {
            tvTitle?.text = title
        }

        val ratingBar = dialogFeedback.findViewById<AppCompatRatingBar>(R.id.rbRating)
        ratingBar?.isEnabled = true
        ratingBar?.isClickable = true

        // Holds the latest rating chosen in the dialog. If the bar is never touched, a rating of 0
        // is sent.
        var ratingFloat =  0.0F
        ratingBar?.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            val userRating = rating.toInt()
            ratingFloat = userRating.toFloat()
        }

        dialogFeedback.findViewById<Button>(R.id.btnFeedbackSend)?.setSafeOnClickListener {
            dialogFeedback.dismiss()
            val queryMap = LinkedHashMap<String,String>()

            queryMap["user_id"] = Pref(applicationContext).userId.toString()
            queryMap["certi_course_id"] = "$courseId"
            queryMap["rating"] = "${ratingFloat.toInt()}"

            callRating("certificate-course", queryMap)
        }

        dialogFeedback.show()
    }

    /**
     * Clearing the disposables cancels any comment or rating request still running, so its
     * callbacks no longer run against the destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }
}
