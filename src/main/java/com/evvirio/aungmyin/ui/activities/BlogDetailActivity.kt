/*
 * Shows a single blog post. onCreate reads the blog passed in the launching intent, binds the
 * views and requests the post's detail from the server with the stored bearer token. A successful
 * response goes to setBlogData, which fills in the category, the header image and an HTML body
 * rendered in a WebView. A failed request switches to an error frame whose retry button recreates
 * the activity. Once a page finishes loading, the shared webViewClient either reveals the WebView
 * or opens a matching intent-style link in another app and closes. The share action reads
 * blogDetail, so it only runs after a successful load has set isSuccessDetail.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.viewobjects.Blog
import com.evvirio.aungmyin.viewobjects.BlogItem
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonIOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BlogDetailActivity : AppCompatActivity() {

    private lateinit var tvBlogDetailBody: TextView
    private lateinit var tvBlogDetailCategory: TextView
    private lateinit var imgBlogDetail: ImageView
    private lateinit var wvBlogDetail: WebView
    private lateinit var pbBlogDetail: ProgressBar
    lateinit var shareMenuItem: MenuItem
    /**
     * Stays null when the launching intent has no extras at all; fetchBlogDetail then falls back
     * to id 0.
     */
    private var blogItem: BlogItem? = null
    lateinit var blogDetail: Blog
    /**
     * Created on first access, which is the fetchBlogDetail call at the end of onCreate.
     */
    private val apiService: ELearningApi by lazy { ELearningApi.create(this) }
    private val preference: Pref by lazy { Pref(this) }
    private val mmUtils: MmUtils by lazy { MmUtils(this) }
    lateinit var builder: AlertDialog.Builder
    /**
     * Set only in setBlogData. The share action checks it before reading blogDetail, which as a
     * lateinit would throw if read before that assignment.
     */
    var isSuccessDetail = false

    private var appLinkData: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blog_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (intent.extras != null) {
            if (intent.hasExtra("blog")) {
                // The extra is cast straight to BlogItem, so a value of another type stored under
                // "blog" throws ClassCastException here.
                blogItem = intent.extras!!.get("blog") as BlogItem
            } else {
                blogItem = BlogItem(0, "", "", "", "", "", "", "", false)
            }
        }


        // A data Uri that opened the activity is kept in appLinkData and shown in a long toast; it
        // has no effect on which blog is fetched.
        appLinkData = if (intent != null) {
            val intentData = intent.data
            intentData?.let { ToastUtils.showLong("$it") }
            intentData
        } else {
            ToastUtils.showLong("Intent App Link Data is Null")
            null
        }

        // Views must be bound first, because fetchBlogDetail touches pbBlogDetail right away.
        initializeComponents()
        fetchBlogDetail()

    }

    // Initialize Components && UI
    private fun initializeComponents() {
        tvBlogDetailBody = findViewById(R.id.tvBlogDetailBody)
        tvBlogDetailCategory = findViewById(R.id.tvBlogDetailCategory)
        imgBlogDetail = findViewById(R.id.iv_course_image)
        wvBlogDetail = findViewById(R.id.wvBlogDetail)
        pbBlogDetail = findViewById(R.id.pbBlogDetail)
        val retryBtn = findViewById<AppCompatButton>(R.id.retry_btn_feature)
        val noConnectionTxt = findViewById<TextView>(R.id.no_connection_id)
        // Each label passes both string-resource variants to mmUtils.convert and shows its result.
        noConnectionTxt.text = mmUtils.convert(resources.getString(R.string.no_connection_str_mm),
            resources.getString(R.string.no_connection_str))
        retryBtn.text = mmUtils.convert(resources.getString(R.string.retry_btn_str_mm),
            resources.getString(R.string.retry_btn_str))

        // Retry button
        retryBtn.setOnClickListener { recreate() }
    }

    // Load the blog detail from the server
    private fun fetchBlogDetail() {
        try {
            // For example, with no blog extra the id becomes 0 and the path argument is "0", while
            // the token from Pref gets the "Bearer " prefix.
            val blogCall = apiService.getBlogDetail((blogItem?.id ?: 0).toString(),
                "Bearer ${preference.token}")
            pbBlogDetail.visibility = View.VISIBLE
            // enqueue is asynchronous, so the catch below covers only building and enqueueing the
            // call, not anything thrown inside these callbacks.
            blogCall.enqueue(object : Callback<Blog> {

                override fun onFailure(call: Call<Blog>, t: Throwable) {
                    pbBlogDetail.visibility = View.GONE
                    // Any failure shows the error frame.
                    changeUi(false)
                }

                override fun onResponse(
                    call: Call<Blog>,
                    response: Response<Blog>,
                ) {
                    pbBlogDetail.visibility = View.GONE
                    if (response.isSuccessful) {
                        // A successful response with no body hides the spinner and changes nothing
                        // else.
                        response.body()?.let { setBlogData(it) }
                    } else {
                        when {
                            // A 500 is only logged. Any other error code hands the error body text
                            // and the status code to checkTokenExpired.
                            response.raw().code() == 500 -> {
                                DebuggingLog.logError("Server response::failed")
                            }
                            else -> {
                                // An error body can be read only once, so its string is captured
                                // here before being passed on.
                                response.errorBody()?.let { errorResponse ->
                                    val errorBody = errorResponse.string()
                                    val responseCode = response.code()
                                    checkTokenExpired(this@BlogDetailActivity,
                                        errorBody,
                                        responseCode)
                                }
                            }
                        }
                    }
                }

            })
        } catch (e: JsonIOException) {
            e.printStackTrace()
        }
    }

    // Set Data
    private fun setBlogData(blog: Blog) {
        isSuccessDetail = true
        // save Blog Detail data
        blogDetail = blog
        // changeUi(true) acts only if the error frame is visible at that moment.
        changeUi(true)
        if (blog.isNotEmptyCategory) {
            tvBlogDetailCategory.text =
                mmUtils.convert(blog.categoryNameMm, blog.categoryName!!)
        }
        if (blog.isNotEmptyImageUrl) {
            // Using the application context means the image request is not tied to this activity's
            // lifecycle.
            GlideApp.with(applicationContext)
                .asBitmap()
                .load(blog.landscapeImage)
                .into(imgBlogDetail)
        }
        if (blog.isNotEmptyBody) {
            val blogContent = mmUtils.convert(blog.bodyMm, blog.body!!)
            // The client is set before loadData so that onPageFinished fires for this content.
            wvBlogDetail.webViewClient = webViewClient
            wvBlogDetail.settings.javaScriptEnabled = true
            wvBlogDetail.settings.defaultTextEncodingName = "utf-8"
            wvBlogDetail.settings.setSupportZoom(false)
            wvBlogDetail.settings.defaultFontSize = 14
            runOnUiThread {
                wvBlogDetail.requestFocus(View.FOCUS_DOWN)
                wvBlogDetail.loadData(blogContent,
                    "text/html",
                    "UTF-8")
                // The WebView stays hidden and the spinner visible until onPageFinished decides
                // what to show.
                wvBlogDetail.visibility = View.GONE
                pbBlogDetail.visibility = View.VISIBLE
            }
        }
    }

    // App links are opened as https links; other pages are shown once loaded
    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            wvBlogDetail.visibility = View.GONE
            if (url!!.contains("intent://links.learning.example")) {
                val ur = url.split("#Intent")[0].replaceFirst("intent://", "https://")
                val appUrl = Uri.parse(ur)
                pbBlogDetail.visibility = View.GONE
                val resultIntent = Intent(Intent.ACTION_VIEW, appUrl)
                startActivity(resultIntent)
                overridePendingTransition(0, 0)
                finish()
            } else {
                pbBlogDetail.visibility = View.GONE
                wvBlogDetail.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Each branch acts only when the opposite state is showing. True hides the error frame and
     * shows the WebView and category only if the frame is visible, and false shows the frame only
     * if the WebView is visible.
     */
    private fun changeUi(isExistData: Boolean) {
        if (isExistData) {
            if (findViewById<RelativeLayout>(R.id.error_frame).visibility
                == View.VISIBLE) {
                wvBlogDetail.visibility = View.VISIBLE
                tvBlogDetailCategory.visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.error_frame).visibility = View.GONE
            }
        } else {
            if (wvBlogDetail.visibility == View.VISIBLE) {
                wvBlogDetail.visibility = View.GONE
                tvBlogDetailCategory.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.error_frame).visibility = View.VISIBLE
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handle arrow click here
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed() // close this activity and return to preview activity (if there is any)
            }
            R.id.nav_blog_share -> {
                // Until a load succeeds, the item is disabled instead of sharing, so blogDetail is
                // never read while unset.
                if (isSuccessDetail) {
                    item.isEnabled = true
                    val intent = Intent(android.content.Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    // The subject is the converted category name, with an empty string as the
                    // fallback when categoryName is null.
                    intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        mmUtils.convert(blogDetail.categoryNameMm,
                            blogDetail.categoryName ?: ""))
                    // The shared text is a feed link that ends in blogDetail.id.
                    intent.putExtra(
                        Intent.EXTRA_TEXT,
                        "http://www.learning.example/feed/" + blogDetail.id)
                    startActivity(Intent.createChooser(intent, "Share Link!"))
                } else {
                    item.isEnabled = false
                }
            }
        }
        // Both handled ids still fall through to the base call, whose result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_blog, menu)
        menu?.apply {
            // findItem is asserted non-null, so menu_blog must contain nav_blog_share or this
            // throws.
            shareMenuItem = findItem(R.id.nav_blog_share)!!
            shareMenuItem.apply {
                setActionView(R.layout.custom_share_image)
            }
            // Taps on a custom action view do not go through the normal menu callback, so its
            // button forwards the click to onOptionsItemSelected.
            shareMenuItem.actionView.findViewById<ImageButton>(R.id.share_custom).setOnClickListener {
                onOptionsItemSelected(shareMenuItem)
            }

        }
        return super.onCreateOptionsMenu(menu)
    }

}
