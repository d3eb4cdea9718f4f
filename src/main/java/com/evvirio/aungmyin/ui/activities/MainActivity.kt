/*
 * Runs the app's main screen with bottom navigation. On creation it loads the stored token, sends
 * the messaging token to the server, refreshes the stored user profile, reselects the last saved
 * tab and routes any inbound app link or dynamic link to a detail screen. Each tab swaps one
 * fragment into a single container and saves its label, so the next launch reopens that tab. On
 * each start it asks the server whether a newer package is required; accepting that prompt
 * requests storage permission, and the permission result starts a DownloadApkAsync whose
 * callbacks, implemented here, update a progress dialog until an install prompt appears.
 */
package com.evvirio.aungmyin.ui.activities

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import bolts.AppLinks

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.events.DownloadVideoDeleteEvent
import com.evvirio.aungmyin.events.LoadedFragmentDataEvent
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.services.AudioExoPlayerService
import com.evvirio.aungmyin.ui.fragments.BlogFragment
import com.evvirio.aungmyin.ui.fragments.DiscoverFragment
import com.evvirio.aungmyin.ui.fragments.ExploreFragment
import com.evvirio.aungmyin.ui.fragments.MyCoursesFragment
import com.evvirio.aungmyin.ui.fragments.UserProfileFragment
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.DownloadApkAsync
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.getOkText
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.utils.sharePreference
import com.evvirio.aungmyin.viewobjects.AppDataList
import com.evvirio.aungmyin.viewobjects.BlogItem
import com.evvirio.aungmyin.viewobjects.SendEmailPasswordReset
import com.evvirio.aungmyin.viewobjects.UserProfile
import com.facebook.FacebookSdk
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject

import java.io.File
import java.io.Serializable
import java.text.DecimalFormat
import java.text.NumberFormat

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements DownloadApkAsync.ProgressChange itself, so each download task created here reports
 * its start, progress, total size and failure back to this activity's dialog views.
 */
class MainActivity : AppCompatActivity(), DownloadApkAsync.ProgressChange {


    /**
     * Used as a prefix on log messages in onCreate.
     */
    val tag = MainActivity::class.java.simpleName
    /**
     * Request code matched in onRequestPermissionsResult. It is separate from the install code
     * below, so the two results are told apart.
     */
    private val WRITE_EXTERNAL_STORAGE_PERMISSION = 1
    /**
     * Used by checkPermissionForApkDownloading and by the re-request in the denial dialog, so
     * every retry lands in the branch of onRequestPermissionsResult that starts the download.
     */
    private val WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_APP_INSTALL = 111
    /**
     * Saved navigation label read at the end of onCreate to pick the first tab; an empty or
     * unmatched value falls back to explore.
     */
    private var navType: String = ""
    private lateinit var pbMain: ProgressBar
    /**
     * Path relative to the app's private files directory; onCreate builds documentsFolder from it.
     */
    private val documents = "data/apk"
    /**
     * True for 2000 ms after a back press; a second press inside that window exits through
     * finishAffinity.
     */
    private var isDouble = false
    private lateinit var searchIv: AppCompatImageView
    private lateinit var logo: ImageView
    private lateinit var languageChangeIv: AppCompatImageView
    /**
     * Bearer token read from Pref in onCreate and again in saveUserProfileDataIntoSP. Being
     * lateinit, it must be assigned before any request reads it.
     */
    private lateinit var token: String
    private lateinit var navigationBnv: BottomNavigationView
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * Explore sub-tab index passed to ExploreFragment.newInstance. It starts at 0 and is forced to
     * 1 once after a LoadedFragmentDataEvent.
     */
    private var tabId = 0
    private var discoverTabId: Int = 0
    /**
     * Assigned by the update dialog's Ok button just after the permission request is issued. The
     * permission result arrives later, so the value is set before onRequestPermissionsResult reads
     * it.
     */
    lateinit var apkDownloadUrl: String
    /**
     * File name handed to the download task and looked up in the public Download folder by
     * installAungMyin and isFileExist.
     */
    private var apkName: String = "aungmyin.apk"
    private lateinit var documentsFolder: File
    /**
     * Progress dialog; it stays null until showProgressDialog first runs. onStart skips the update
     * check while it is showing.
     */
    private var dialog: AlertDialog? = null
    /**
     * Replaced on every showProgressDialog call.
     */
    lateinit var builder: AlertDialog.Builder
    /**
     * progress_dialog layout, inflated once in onCreate and reused by every progress dialog;
     * showProgressDialog detaches it from any earlier parent first.
     */
    lateinit var view: View
    /**
     * Progress dialog views
     */
    private lateinit var percentTv: TextView
    private lateinit var downloadPb: ProgressBar
    private lateinit var progressTv: TextView
    private lateinit var fileSizeTv: TextView
    private lateinit var downloadCancelTv: TextView
    /**
     * Current download task. It is replaced with a new one once it has finished, because an
     * AsyncTask can be executed only once.
     */
    var download: DownloadApkAsync? = null
    /**
     * Set to this activity in onCreate and passed to every DownloadApkAsync created here.
     */
    private lateinit var progressChange: DownloadApkAsync.ProgressChange
    /**
     * Set by onErrorEvent so the next switch to explore opens sub-tab 1 instead of the saved tab;
     * it is cleared when that switch consumes it.
     */
    private var isBuyCourseCilcked = false
    /**
     * "%1s" only sets a minimum width of one, so the formatted size string passes through
     * unchanged.
     */
    private val mProgressNumberFormat = "%1s"
    /**
     * Locale percent formatter; in English locales 0.37 formats as "37%".
     */
    private val mProgressPercentFormat: NumberFormat = NumberFormat.getPercentInstance()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val myToolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(myToolbar)
        // Get a support ActionBar corresponding to this toolbar
        val ab = supportActionBar
        // Hide the title
        ab?.setDisplayShowTitleEnabled(false)
        // The !! throws at startup if no token is stored. The token has to be loaded before the
        // messaging callback below runs, because sendFcmToken sends it as the bearer header.
        token = Pref(this@MainActivity).getToken()!!

        // Asynchronous. When the task fails nothing is sent; when it succeeds the device's
        // messaging token is posted to the server.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                if (!task.isSuccessful) {
                    return
                }

                val token = task.result?.token
                sendFcmToken(token)
                // Refers to the activity's user token field, not the messaging token in the line
                // above, and logs only whether that field is empty.
                DebuggingLog.logInfo("Device Token::" + if (this@MainActivity.token.isEmpty()) "empty" else "present")
            }

        })
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
        pbMain = findViewById(R.id.pb_main)

        progressChange = this@MainActivity

        // The topic subscription is tried only while the saved notifications flag is empty. The
        // callback writes "subscribe" whether or not the task succeeded, so a failed subscription
        // is not tried again on later launches.
        if ( Pref(this@MainActivity).getNotifications() == "") {
            FirebaseMessaging.getInstance().subscribeToTopic("ALL")
                .addOnCompleteListener(object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        var msg: String = getString(R.string.msg_subscribed)
                        if (!task.isSuccessful) {
                            msg = getString(R.string.msg_subscribe_failed)
                        }
                        DebuggingLog.logInfo(tag + msg)
                        Pref(this@MainActivity).setNotifications("subscribe")
                    }

                })
        } else {
            DebuggingLog.logInfo("${tag}subscribed")
        }

        DebuggingLog.logInfo("UserToken::" + if (token.isEmpty()) "empty" else "present")

        FacebookSdk.setAutoLogAppEventsEnabled(true)
        searchIv = findViewById(R.id.search_iv)
        logo = findViewById(R.id.aungmyin_logo)
        languageChangeIv = findViewById(R.id.action_language_change)
        navigationBnv = findViewById(R.id.navigation)
        // Inflated without a parent. It gains one only when showProgressDialog puts it into a
        // dialog.
        view = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null)
        downloadPb = view.findViewById(R.id.progressBar)
        percentTv = view.findViewById(R.id.tv_percent)
        progressTv = view.findViewById(R.id.tv_progress)
        fileSizeTv = view.findViewById(R.id.tv_fileSize)
        downloadCancelTv = view.findViewById(R.id.tv_cancel)
        // The first task is created here so that onDestroy and the permission callback always have
        // a task to check.
        download = DownloadApkAsync(applicationContext, progressChange)

        documentsFolder = File(filesDir, documents)
        // check folder exists or not
        if (!documentsFolder.exists()) {
            documentsFolder.mkdirs()
        } else {
            documentsFolder.delete()
            documentsFolder.mkdirs()
        }



        // Each branch replaces the fragment only when the container does not already hold that
        // type, so reselecting the current tab changes nothing but still returns true. commitNow
        // runs the replace at once, so the next findFragmentById sees the new fragment. Unknown
        // item ids return false and the selection is not changed.
        navigationBnv.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                var selectedFragment: Fragment? = null
                val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
                when (item.itemId) {
                    R.id.nav_explore -> {
                        if (currentFragment !is ExploreFragment) {
                            // Picks the sub-tab. With a saved tab of 2 and the flag clear, tabId
                            // becomes 2. With the flag set, tabId becomes 1 and the flag is
                            // cleared. With no saved tab, the field keeps its current value, which
                            // is 0 at first.
                            if (Pref(this@MainActivity).getSelectedExploreTab() != null) {
                                if (!isBuyCourseCilcked) {
                                    tabId = Pref(this@MainActivity).getSelectedExploreTab()!!
                                } else {
                                    tabId = 1
                                    isBuyCourseCilcked = false
                                }
                            }

                            // Written back so the chosen sub-tab is restored on the next switch to
                            // explore.
                            Pref(this@MainActivity).setSelectedExploreTab(tabId)
                            selectedFragment = ExploreFragment.newInstance(tabId)
                            logo.visibility = View.VISIBLE
                            searchIv.visibility = View.VISIBLE
                            languageChangeIv.visibility = View.VISIBLE
                            // This saved label is what onCreate reads into navType to reselect the
                            // tab on the next launch.
                            Pref(this@MainActivity).setNavigationLabel("explore")
                            // Every tab commits under the same fragment tag, "TAG".
                            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, selectedFragment, "TAG").commitNow()
                            pbMain.visibility = View.GONE
                        }
                        return true
                    }
                    R.id.nav_my_course -> {
                        if (currentFragment !is MyCoursesFragment) {
                            selectedFragment = MyCoursesFragment()
                            logo.visibility = View.VISIBLE
                            // The search and language icons are visible only on the explore tab.
                            searchIv.visibility = View.GONE
                            languageChangeIv.visibility = View.GONE
                            Pref(this@MainActivity).setNavigationLabel("my_course")
                            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, selectedFragment, "TAG").commitNow()
                            pbMain.visibility = View.GONE
                        }
                        return true
                    }

                    R.id.nav_blog -> {
                        if (currentFragment !is BlogFragment) {
                            selectedFragment = BlogFragment()
                            logo.visibility = View.VISIBLE
                            searchIv.visibility = View.GONE
                            languageChangeIv.visibility = View.GONE
                            // The when block in onCreate has no case for "blog", so a launch after
                            // leaving the app on this tab opens explore instead.
                            Pref(this@MainActivity).setNavigationLabel("blog")
                            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, selectedFragment, "TAG").commitNow()
                            pbMain.visibility = View.GONE
                        }
                        return true
                    }
                    R.id.nav_profile -> {
                        if (currentFragment !is UserProfileFragment) {
                            selectedFragment = UserProfileFragment()
                            logo.visibility = View.VISIBLE
                            searchIv.visibility = View.GONE
                            languageChangeIv.visibility = View.GONE
                            Pref(this@MainActivity).setNavigationLabel("profile")
                            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, selectedFragment, "TAG").commitNow()
                            pbMain.visibility = View.GONE
                        }
                        return true
                    }
                }
                // Reached only for item ids not handled above.
                return false
            }
        })

        searchIv.setOnClickListener {
            startActivity(Intent(this@MainActivity, SearchActivity::class.java))
        }
        // changeLanguage restarts this activity, so the whole screen is rebuilt in the other
        // language.
        languageChangeIv.setOnClickListener {
            changeLanguage()
        }
        // The cancel control is hidden and the progress dialog is built non-cancellable, so the
        // user cannot stop a download from the dialog.
        downloadCancelTv.setVisibility(View.GONE)
        val profileLabel = navigationBnv.menu.findItem(R.id.nav_profile)
        // Tab titles are set in code, with one Myanmar and one English string passed to convert
        // for each item.
        profileLabel.title = MmUtils(this@MainActivity).convert("ကိုယ်ရေးအကျဉ်း", "Profile")
        val exploreLabel = navigationBnv.menu.findItem(R.id.nav_explore)
        exploreLabel.title = MmUtils(this@MainActivity).convert("သင်ရိုးညွှန်းတမ်းများ", "Explore")
        val feedLabel = navigationBnv.menu.findItem(R.id.nav_blog)
        feedLabel.title = MmUtils(this@MainActivity).convert("Feed", "Feed")
        val myCourseLabel = navigationBnv.menu.findItem(R.id.nav_my_course)
        myCourseLabel.title = MmUtils(this@MainActivity).convert("သင်ရိုးများ", "MyCourse")
        // The !! throws if no navigation label is stored.
        navType = Pref(this@MainActivity).getNavigationLabel()!!
        // Setting selectedItemId fires the listener above, which performs the fragment
        // transaction. Every branch then refreshes the profile and handles links in the same
        // order; the branches differ only in the tab they select.
        when (navType) {
            "explore" -> {
                navigationBnv.selectedItemId = R.id.nav_explore
                saveUserProfileDataIntoSP()
                deeplinkhandler()
                handleDynamicLink()
            }
            "my_course" -> {
                navigationBnv.selectedItemId = R.id.nav_my_course
                saveUserProfileDataIntoSP()
                deeplinkhandler()
                handleDynamicLink()
            }
            "profile" -> {
                navigationBnv.selectedItemId = R.id.nav_profile
                saveUserProfileDataIntoSP()
                deeplinkhandler()
                handleDynamicLink()
            }
            else -> {
                navigationBnv.selectedItemId = R.id.nav_explore
                saveUserProfileDataIntoSP()
                deeplinkhandler()
                handleDynamicLink()
            }
        }


    }

    /**
     * Resolves a Firebase dynamic link from the launch intent. The second-to-last slash-separated
     * part of the link is the type and the last path segment is a numeric id. For a link ending
     * "/course/42", id is "course" and deepLinkid is 42, which opens CourseDetailActivity with
     * course_id 42. Unknown types and non-numeric ids open nothing. The listeners are tied to this
     * activity, so they are dropped once it stops.
     */
    fun handleDynamicLink() {

        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(
                this
            ) { pendingDynamicLinkData ->
                if (pendingDynamicLinkData != null) {
                    val deepLink = pendingDynamicLinkData.link
                    val s = deepLink.toString()
                    val strArray = s.split("/").toTypedArray()
                    var id: String?= null
                    // size - 2 > -1 means the split produced at least two parts, so indexing size
                    // - 2 cannot fail.
                    if( strArray.size - 2 > -1){
                     id = strArray[strArray.size - 2]
                    }
                    if (id != null) {
                        // The id comes from the parsed Uri's last path segment, not from the split
                        // parts. toIntOrNull returns null for a non-numeric segment, and that
                        // skips the routing.
                        val deepLinkid = deepLink!!.lastPathSegment?.toIntOrNull()
                        if (deepLinkid != null) {
                            when (id) {
                                "course" -> {
                                    val i = Intent(this@MainActivity, CourseDetailActivity::class.java)
                                    i.putExtra("course_id", deepLinkid.toInt())
                                    startActivity(i)
                                }
                                "feed" -> {
                                    val i = Intent(this@MainActivity, BlogDetailActivity::class.java)
                                    // The blog item carries only the numeric id; every other field
                                    // is an empty string or false.
                                    i.putExtra(
                                        "blog",
                                        BlogItem(
                                            deepLinkid.toInt(),
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            false
                                        ) as Serializable
                                    )
                                    startActivity(i)
                                }
                                "certificate_course" -> {
                                    val i = Intent(this@MainActivity, CertificateCourseDetailActivity::class.java)
                                    i.putExtra("course_id", deepLinkid.toInt())
                                    startActivity(i)
                                }
                            }
                        }
                    }
                }
            }
            .addOnFailureListener(this) { e -> Log.w("", "getDynamicLink:onFailure", e) }
    }


    /**
     * Routes raw intent data with the same type and id rules as handleDynamicLink, without
     * Firebase. Here toInt() throws NumberFormatException when the last path segment is not
     * numeric.
     */
    private fun appDataLink() {
        val appLinkIntent = intent
        appLinkIntent.action
        val appLinkData = appLinkIntent.data
        if (appLinkData != null) {
            val s = appLinkData.toString()
            val strArray = s.split("/").toTypedArray()
            if (strArray.size - 2 > -1) {
                val id = strArray[strArray.size - 2]
                val deepLinkid = appLinkData.getLastPathSegment()
                if (deepLinkid != null) {
                    when (id) {
                        "course" -> {
                            val i = Intent(this@MainActivity, CourseDetailActivity::class.java)
                            i.putExtra("course_id", deepLinkid.toInt())
                            startActivity(i)
                        }
                        "feed" -> {
                            val i = Intent(this@MainActivity, BlogDetailActivity::class.java)
                            i.putExtra(
                                "blog",
                                BlogItem(
                                    deepLinkid.toInt(),
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    false
                                ) as Serializable
                            )
                            startActivity(i)
                        }
                        "certificate_course" -> {
                            val i = Intent(this@MainActivity, CertificateCourseDetailActivity::class.java)
                            i.putExtra("course_id", deepLinkid.toInt())
                            startActivity(i)
                        }
                    }
                }
            }
        }

    }

    /**
     * Works from the Bolts App Links target URL in the launch intent. When the intent also has
     * extras, it routes by the host of the intent data, using the first path segment as the id and
     * passing the target URL's "pay" query value along. For host "courses" and a first segment of
     * "15", CourseDetailActivity opens with course_id 15. A separate second pass then parses the
     * target URL itself and can open a feed item.
     */
    private fun deeplinkhandler() {
        var isDeeplink = false
        FacebookSdk.sdkInitialize(this@MainActivity)

        val targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, intent)
        if (targetUrl != null) {
            // getQueryParameter returns null when "pay" is absent, and that null is passed on as
            // the extra.
            val payment : String? = targetUrl.getQueryParameter("pay")
            if (intent.extras != null) {

                val appLinkData: Uri? = intent.data
                if (appLinkData != null) {
                    val segment = appLinkData.pathSegments
                    var segmentCourseId = 0
                    // The id falls back to 0 when the path has no segments or the first one is not
                    // numeric.
                    if (segment.size >0) segmentCourseId = segment[0].toIntOrNull() ?: 0
                    val host = appLinkData.host
                    if (host == "courses") {
                        val i = Intent(this@MainActivity, CourseDetailActivity::class.java)
                        i.putExtra("course_id", segmentCourseId)
                        i.putExtra("pay",payment)
                        startActivity(i)
                    }else if (host == "certificates") {
                        val i = Intent(this@MainActivity, CertificateCourseDetailActivity::class.java)
                        i.putExtra("course_id", segmentCourseId)
                        i.putExtra("pay",payment)
                        startActivity(i)
                    }else if (host == "feeds" || host == "feed") {
                        // Marks the feed item as already opened, so the second pass below does not
                        // open the same blog a second time.
                        isDeeplink = true
                        val i = Intent(this@MainActivity, BlogDetailActivity::class.java)
                        i.putExtra("blog", BlogItem(segmentCourseId,"","","","","","","",false)  as Serializable)
                        startActivity(i)
                    }

                }

            }

            val targetUrlFromInboundIntent = targetUrl.toString()
            val targetUrlArray = targetUrlFromInboundIntent.split("/").toTypedArray()
            // Uses the last two slash-separated parts: ".../feed/7" gives courseId "7" and mType
            // "feed".
            val courseId = targetUrlArray[targetUrlArray.size - 1]
            val mType = targetUrlArray[targetUrlArray.size - 2]
            Log.i("Activity", "App Link Target URL: Last::$mType")
            // Opens the feed item only when the first pass did not, and only when the last part is
            // numeric.
            if (mType == "feed" && !isDeeplink && courseId.toIntOrNull() != null) {
                val i = Intent(this@MainActivity, BlogDetailActivity::class.java)
                i.putExtra("blog", BlogItem(courseId.toInt(),"","","","","","","",false)  as Serializable)
                startActivity(i)
            }


        }
    }

    /**
     * Posts {"device_token": token, "os_type": 0}. org.json's put drops the key when the value is
     * null, so a null messaging token sends only {"os_type": 0}.
     */
    private fun sendFcmToken(fcmToken: String?) {

        val postJson = JSONObject()
        postJson.put("device_token", fcmToken)
        postJson.put("os_type", 0)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postJson.toString())
        val exploreApi = ELearningApi.create(this)
        // The Authorization header uses the activity's user token, not the messaging token being
        // registered.
        exploreApi.sendFcmRegisterToken("Bearer $token", body).enqueue(object : Callback<SendEmailPasswordReset>{
            override fun onResponse(call: Call<SendEmailPasswordReset>, response: Response<SendEmailPasswordReset>) {
                // A success is only logged, and so are 500 and 429. Any other error hands its body
                // and status code to checkTokenExpired. The error body can be read only once, so
                // it is read into a string first.
                if (response.isSuccessful) {
                    DebuggingLog.logInfo("Response::" + response.body())
                } else if (response.raw().code() == 500) {
                    Log.d("Server response ", " is failed.")
                } else if (response.raw().code() == 429) {
                    DebuggingLog.logInfo("Server response  is failed.")
                } else if (response.errorBody() != null) {
                    val responseBody = response.errorBody()!!.string()
                    this@MainActivity.checkTokenExpired(responseBody, response.code())
                }
            }

            override fun onFailure(call: Call<SendEmailPasswordReset>, t: Throwable) {
                this@MainActivity.loadApiResponseFail(t)

            }

        })
    }


    /**
     * Re-reads the token from Pref, then fetches the profile. On success it replaces the saved
     * user package and stores the profile, package, user code and user id.
     */
    private fun saveUserProfileDataIntoSP() {
        token = Pref(this@MainActivity).getToken()!!
        DebuggingLog.logInfo("NewToken::" + if (token.isEmpty()) "empty" else "present")
        val exploreApi = ELearningApi.create(this@MainActivity)
        exploreApi.getUserProfile("Bearer $token").enqueue(object : Callback<UserProfile> {
            override fun onFailure(call: Call<UserProfile>, t: Throwable) {
                this@MainActivity.loadApiResponseFail(t)

            }

            override fun onResponse(call: Call<UserProfile>, response: Response<UserProfile>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        // The saved package is cleared first, so the package from this response
                        // replaces the old one rather than adding to it.
                        Pref(this@MainActivity).clearUserPackage()
                        Pref(this@MainActivity).setUserProfile(response.body()!!)
                        // The !! on userPackage and userCode throws inside the callback if the
                        // response leaves either field out.
                        Pref(this@MainActivity).setUserPackage(response.body()?.userPackage!!)
                        Pref(this@MainActivity).setUserCode(response.body()?.userCode!!)
                        Pref(this@MainActivity).setUserId(response.body()?.id.toString())

                    }
                } else if (response.raw().code() == 500) {
                    Log.d("Server response ", " is failed.")
                } else if (response.raw().code() == 429) {
                    DebuggingLog.logError("Server response  is failed.")
                } else if (response.errorBody() != null) {
                    val responseBody = response.errorBody()!!.string()
                    this@MainActivity.checkTokenExpired(responseBody, response.code())
                }

            }
        })
    }


    /**
     * Only the install request code acts here. An empty result array, which occurs when the
     * request is interrupted, is treated as a denial. A denial shows a non-cancellable dialog
     * whose Ok asks again, so the prompt repeats until permission is granted. A grant shows the
     * progress dialog and starts the download.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        DebuggingLog.logInfo("Permission Array::" + permissions.getOrNull(0))

        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            }
        } else if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_APP_INSTALL) {
            Log.d("Permission Granted::", grantResults.getOrNull(0).toString() + "::" + PackageManager.PERMISSION_GRANTED)

            if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder(this@MainActivity)
                    .setTitle("Require Permission")
                    .setIcon(R.drawable.ic_warning_blue_24dp)
                    .setCancelable(false)
                    .setMessage("You must grant this permission.")
                    .setPositiveButton("Ok", DialogInterface.OnClickListener { di, i ->
                        ActivityCompat.requestPermissions(this@MainActivity, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_APP_INSTALL)
                    })
                    .show()

            } else {
                showProgressDialog()

                // A finished task cannot run again, so a new one is built and the percent text is
                // reset to 0%; otherwise the current task is executed.
                if (download?.getStatus() == AsyncTask.Status.FINISHED) {
                    download?.cancel(true)
                    download = DownloadApkAsync(applicationContext, progressChange)
                    download?.execute(apkDownloadUrl, apkName)
                    percentTv.setText("0%")
                } else {
                    download?.execute(apkDownloadUrl, apkName)
                }

            }
        }
    }


    /**
     * Back never finishes this activity directly; handleUserTwiceAction exits only on a second
     * press within two seconds.
     */
    override fun onBackPressed() {
        handleUserTwiceAction()
    }


    /**
     * Toggles the saved language: "Myanmar" becomes "English", and any other value, empty
     * included, becomes "Myanmar". It then finishes the activity and starts the same intent with
     * both transitions set to 0, so the screen reloads in the new language without animation.
     */
    private fun changeLanguage() {
        if (sharePreference(this@MainActivity)!!.getString("language", "") == "Myanmar") {
            Pref(this@MainActivity).setLanguage("English")
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)
            overridePendingTransition(0, 0)
        } else {
            Pref(this@MainActivity).setLanguage("Myanmar")
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Unregistering here pairs with the registration in onStart, so the event handlers below
     * receive events only between onStart and onStop.
     */
    override fun onStop() {
        super.onStop()
        Pref(this@MainActivity).clear()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sets the flag before selecting explore, so the navigation listener opens sub-tab 1. If
     * explore is already showing, the listener skips its branch and the flag stays set until the
     * next switch to explore.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onErrorEvent(event: LoadedFragmentDataEvent) {
        isBuyCourseCilcked = true
        // This local variable holds the same view as the navigationBnv field.
        val navigationBnv: BottomNavigationView = findViewById(R.id.navigation)
        navigationBnv.setSelectedItemId(R.id.nav_explore)
    }

    /**
     * Switches to the My Courses tab; the listener replaces the fragment only if that tab is not
     * already showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadVideoDeleteEvent(event: DownloadVideoDeleteEvent) {
        val navigationBnv: BottomNavigationView = findViewById(R.id.navigation)
        navigationBnv.setSelectedItemId(R.id.nav_my_course)
    }

    /**
     * Request code 110 switches to My Courses only when the result is RESULT_OK. Request code 100
     * switches there whatever the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 110) {
            if (resultCode == Activity.RESULT_OK) {
                val navigationBnv: BottomNavigationView = findViewById(R.id.navigation)
                navigationBnv.setSelectedItemId(R.id.nav_my_course)
            }
        }

        if (requestCode == 100) {
            val navigationBnv: BottomNavigationView = findViewById(R.id.navigation)
            navigationBnv.setSelectedItemId(R.id.nav_my_course)
        }

    }

    /**
     * Resets the bar to 0 out of 100 before any progress arrives.
     */
    override fun downloadStart() {
        initProgress()
    }

    /**
     * values[0] is the progress out of the bar's maximum, and values[1] is the byte count received
     * so far.
     */
    override fun changeProgress(vararg values: Int) {
        downloadPb.setProgress(values[0])
        updateDownloadProgress(values[0], values[1])
    }

    override fun fileSize(size: Int) {
        fileSizeTv.setText(bytes2String(size.toLong()))
    }

    override fun openInstallApk(path: String) {
    }

    /**
     * Hides the progress dialog and shows an error toast in the current language.
     */
    override fun downloadFail() {
        dialog?.hide()
        Toast.makeText(this, MmUtils(this).convert(getString(R.string.http_error_txt_mm), getString(R.string.http_error_txt)), Toast.LENGTH_SHORT).show()
    }

    private fun installAungMyin() {
        val downloadFolder = Environment.getExternalStorageDirectory().toString() + "/Download/"
        val fileName = apkName
        val file = File(downloadFolder, fileName)
        file.setReadable(true, false)
        if (file.exists()) {
            val intent: Intent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must match a provider declared in the manifest, and the file must
                // sit under one of its configured paths; otherwise getUriForFile throws
                // IllegalArgumentException.
                val apkUri = FileProvider.getUriForFile(this, "com.evvirio.aungmyin.fileprovider",
                    file)
                val newFile = File(apkUri.path)
                if (newFile.exists()) {

                }
                intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                intent.data = apkUri
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                startActivity(intent)
                finish()

            } else {
                val uri = Uri.fromFile(file)
                intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
        }
    }

    private fun initProgress() {
        downloadPb.setMax(100)
        downloadPb.setProgress(0)
    }

    /**
     * Its result comes back to onRequestPermissionsResult under the install request code.
     */
    fun checkPermissionForApkDownloading() {
        ActivityCompat.requestPermissions(this@MainActivity, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_APP_INSTALL)
    }

    /**
     * Posts {"version_code": versionName}. A successful response with data shows a non-cancellable
     * update prompt. Null data means no update is needed, and no dialog appears.
     */
    private fun checkApkUpdate() {
        val versionName = "2.1.7"
        Log.d("Version Name::", versionName)
        val postJson = JsonObject()
        postJson.addProperty("version_code", versionName)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postJson.toString())
        val exploreApi = ELearningApi.create(this@MainActivity)
        exploreApi.getApplication(body).enqueue(object : Callback<AppDataList> {
            override fun onFailure(call: Call<AppDataList>, t: Throwable) {
                this@MainActivity.loadApiResponseFail(t)

            }

            override fun onResponse(call: Call<AppDataList>, response: Response<AppDataList>) {
                var forceUpdateStatus = false
                if (response.isSuccessful) {
                    Log.d("App Version::", response.body().toString())
                    // The !! throws if a successful response has an empty body.
                    val data = response.body()!!.data
                    if (data != null) {
                        val builder = AlertDialog.Builder(this@MainActivity)
                            .setCancelable(false)
                            .setTitle("Aung Myin Apk Update!")
                            .setIcon(R.drawable.ic_warning_blue_24dp)
                            .setMessage("You must download the latest apk.")
                            .setPositiveButton("Ok", DialogInterface.OnClickListener { di, i ->
                                checkPermissionForApkDownloading()

                                apkDownloadUrl = data.appLink!!
                            })
                        // Only an explicit status of 0 allows cancelling the update
                        forceUpdateStatus = data.forceUpdateStatus != 0
                        if (!forceUpdateStatus) {
                            builder.setNegativeButton("Cancel", null)
                        }
                        builder.show()
                    }
                } else {
                    // The error body is read once and reused for logging and for
                    // checkTokenExpired.
                    val errorText = response.errorBody()?.string()
                    Log.d("Error App Version::", errorText)
                    Log.d("Error App Version::", response.code().toString())
                    if (response.raw().code() == 500) {
                        Log.d("Server response ", " is failed.")
                    } else if (response.raw().code() == 429) {
                        Log.d("Server response ", " is failed.")
                    } else if (errorText != null) {
                        this@MainActivity.checkTokenExpired(errorText, response.code())
                    }
                }
            }
        })
    }

    /**
     * Checks the same Download path that installAungMyin reads.
     */
    private fun isFileExist(): Boolean {
        val downloadFolder = Environment.getExternalStorageDirectory().toString() + "/Download/"
        val fileName = apkName
        val file = File(downloadFolder, fileName)
        return file.exists()
    }

    /**
     * Runs the update check on every start unless the progress dialog is showing, so coming back
     * during a download does not stack another prompt on top of it.
     */
    override fun onStart() {
        super.onStart()
        val isShowingDialog = dialog != null && dialog!!.isShowing
        if (!isShowingDialog) {
            checkApkUpdate()
        }
        EventBus.getDefault().register(this)
    }


    /**
     * Once progress equals the bar's maximum (100), the progress dialog is hidden and a completion
     * prompt appears whose button calls installAungMyin. The isShowing check means later progress
     * events at 100 do not show the prompt again. The percent is progress / max: 37 / 100 gives
     * 0.37, shown in bold as "37%".
     */
    private fun updateDownloadProgress(progress: Int, currentFileSize: Int) {
        val max = downloadPb.getMax()
        if (progress == max) {
            val isDownloaded = dialog!!.isShowing
            if (isDownloaded) {
                dialog!!.hide()
                AlertDialog.Builder(this@MainActivity)
                    .setCancelable(false)
                    .setMessage(MmUtils(this@MainActivity).convert(getString(R.string.download_complete_text_mm), getString(R.string.download_complete_text)))
                    .setPositiveButton(getOkText(this@MainActivity), DialogInterface.OnClickListener { dialog, id ->
                        val openAppSettings = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse("package:$packageName"))
                        installAungMyin()
                    }).show()
            }
        }
        if (mProgressPercentFormat != null) {
            val progressPercent = progress.toDouble() / max
            val tempPercent: CharSequence = mProgressPercentFormat.format(progressPercent)
            val progressPercentStyle = SpannableString(tempPercent)
            progressPercentStyle.setSpan(StyleSpan(Typeface.BOLD), 0, progressPercentStyle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            percentTv.setText(progressPercentStyle)
        }

        // The size texts are refreshed only while the task reports a non-zero total length; 524288
        // bytes received shows as "512 KB".
        if (download == null || download!!.getLengthOfFile() != 0) {
            progressTv.setText(String.format(mProgressNumberFormat, bytes2String(currentFileSize.toLong())))
            val lengthOfFile = download?.getLengthOfFile()
            fileSizeTv.setText(bytes2String(lengthOfFile!!.toLong()))
        }

    }

    /**
     * Uses 1024-based thresholds with at most two decimals: 500 gives "500 B", 1536 gives "1.5 KB"
     * and 1048576 gives "1 MB". If formatting throws, the raw byte count is returned with " B".
     */
    private fun bytes2String(sizeInBytes: Long): String {
        val nf = DecimalFormat()
        val kb: Double = 1024.toDouble()
        val mb: Double = kb * kb
        val gb: Double = mb * kb
        val tb: Double = gb * kb
        nf.maximumFractionDigits = 2
        try {
            return when {
                sizeInBytes < kb -> nf.format(sizeInBytes) + " B"
                sizeInBytes < mb -> nf.format(sizeInBytes / kb) + " KB"
                sizeInBytes < gb -> nf.format(sizeInBytes / mb) + " MB"
                sizeInBytes < tb -> nf.format(sizeInBytes / gb) + " GB"
                else -> nf.format(sizeInBytes / tb) + " TB"
            }
        } catch (e: Exception) {
            return "$sizeInBytes B"
        }

    }

    /**
     * Builds a new non-cancellable dialog on every call around the shared view. A view can have
     * only one parent, so it is removed from the previous dialog first; adding it again while
     * attached would throw IllegalStateException.
     */
    private fun showProgressDialog() {
        builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        if (view.getParent() != null) {
            val viewGroup = view.parent as ViewGroup
            viewGroup.removeView(view)

        }
        builder.setView(view)
        dialog = builder.create()
        dialog!!.show()


        // The window's attributes are copied and set to wrap content after show(), so the dialog
        // sizes itself to the layout.
        if (dialog!!.window != null) {
            val params = WindowManager.LayoutParams()
            //Here specify your height & width for window
            params.copyFrom(dialog!!.window!!.attributes)
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT

            dialog!!.window!!.attributes = params
        }
    }


    /**
     * The !! relies on onCreate having created a task; nothing shown here ever sets download back
     * to null. A running download is cancelled with interruption allowed before the saved
     * navigation is cleared and the audio service is stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!download!!.isCancelled()) {
            download!!.cancel(true)
        }

        Pref(this@MainActivity).clearNavigationSelected()
        stopAudioService()
    }


    /**
     * The catch block repeats the same stopService call and then prints the stack trace.
     */
    private fun stopAudioService() {
        try {
            val audioIntent = Intent(this, AudioExoPlayerService::class.java) // Build the intent for the service
            stopService(audioIntent)
        } catch (e: IllegalArgumentException) {
            val audioIntent = Intent(this, AudioExoPlayerService::class.java) // Build the intent for the service
            stopService(audioIntent)
            e.printStackTrace()
        }

    }

    /**
     * The first press sets the flag, shows a toast and schedules a reset after 2000 ms; a second
     * press before the reset calls finishAffinity. Presses at 0 s and 1.5 s exit, while presses at
     * 0 s and 2.5 s do not. Every press also clears the saved navigation and tab selections.
     */
    private fun handleUserTwiceAction() {

        if (isDouble) {
            finishAffinity()
        }
        isDouble = true
        Toast.makeText(this, "Click again to exit!", Toast.LENGTH_SHORT).show()

        // Handler() binds to the calling thread's looper, which is the main thread for back
        // presses.
        Handler().postDelayed({ isDouble = false }, 2000)
        Pref(this@MainActivity).clearNavigationSelected()
        Pref(this@MainActivity).clearSelectedTabs()
    }

    /**
     * Cancels only when a task exists and has not already been cancelled.
     */
    private fun cancelAsyncTask() {
        download?.let {
            if (!download!!.isCancelled()) {
                download!!.cancel(true)
            }
        }

    }





}
