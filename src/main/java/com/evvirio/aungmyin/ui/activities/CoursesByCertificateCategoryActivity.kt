/*
 * Shows the paged list of certificate courses for one category in a grid and lets the user open a
 * course or toggle it as a favourite. The category arrives as a Serializable intent extra, and its
 * id drives both the ViewModel factory and the paged query. Two LiveData streams feed the screen:
 * the paged courses fill the adapter and the count label, and the load state hides the spinner or
 * posts an ErrorEvent. That event comes back through EventBus to onErrorEvent, which runs only
 * while the activity is registered between onStart and onStop. Retry and a successful favourite
 * call both rebuild the activity rather than refreshing the list in place.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.CoursesByCategoryOnClickListener
import com.evvirio.aungmyin.adapters.CoursesGroupByCategoryAdapter
import com.evvirio.aungmyin.events.ErrorEvent
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.GridSpacingItemDecoration
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.viewmodels.CertificateCoursesViewModel
import com.evvirio.aungmyin.viewmodels.CertificateCoursesViewModelFactory
import com.evvirio.aungmyin.viewobjects.Category
import com.evvirio.aungmyin.viewobjects.CourseByCategory
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.FavoriteStatus

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback

/**
 * The activity is passed to the adapter as its click listener, so item taps and favourite taps
 * come back to onItemClickListener and onFavoriteListener.
 */
class CoursesByCertificateCategoryActivity : AppCompatActivity(), CoursesByCategoryOnClickListener {

    val tag = "CoursesByCertificateCategoryActivity"
    private lateinit var coursesByCategoryRv: RecyclerView
    private lateinit var emptyDataTv: TextView
    private var categoryId = ""
    private lateinit var loadingProgress: ProgressBar
    private lateinit var errorFrame: RelativeLayout
    private lateinit var retryBtn: androidx.appcompat.widget.AppCompatButton
    private lateinit var noConnectionTv: TextView
    private lateinit var tvPageTitle: TextView
    private lateinit var tvItemCount:TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_courses_by_certificate_category)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        tvPageTitle = findViewById(R.id.tv_coursesInCate_page_title)
        tvItemCount = findViewById(R.id.tv_course_count_inCategory)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        //for category model
        if (intent.hasExtra("category")) {
            val extras = intent.extras
            // The cast throws if the extra is not a Category, and name!! throws if the category
            // has no name.
            val category = extras?.get("category") as Category
            categoryId = category.id.toString()
            tvPageTitle.text = MmUtils(this).convert(category.name_mm, category.name!!)
        }
        coursesByCategoryRv = findViewById(R.id.rv_courses_by_category)
        loadingProgress = findViewById(R.id.pb_course_by_category)
        errorFrame = findViewById(R.id.error_frame_bankInfo)
        retryBtn = findViewById(R.id.btn_retry_bankInfo)
        noConnectionTv = findViewById(R.id.error_tv)
        emptyDataTv = findViewById(R.id.tv_empty_courses)

        // Each label passes the _mm resource first and the plain resource second to
        // MmUtils.convert, the same argument order used throughout this class.
        emptyDataTv.text = MmUtils(applicationContext).convert(getString(R.string.empty_data_mm),
                getString(R.string.empty_data))
        noConnectionTv.text = MmUtils(applicationContext).convert(resources.getString(R.string.no_connection_str_mm),
                resources.getString(R.string.no_connection_str))
        retryBtn.text = MmUtils(applicationContext).convert(resources.getString(R.string.retry_btn_str_mm),
                resources.getString(R.string.retry_btn_str))

        val coursesAdapter = CoursesGroupByCategoryAdapter(this)

        //for grid layout
        rotateUiConfiguration()
        coursesByCategoryRv.adapter = coursesAdapter

        // fetch Certificate Courses ViewModel
        val viewModel = ViewModelProviders.of(this, CertificateCoursesViewModelFactory(this, categoryId)).get(CertificateCoursesViewModel::class.java)

        // A non-empty page is submitted to the adapter and counted. For example, 12 courses give
        // "12 Courses" as the plain text, while the other form embeds the digits returned by
        // convertDigit. A null or empty list only reveals the empty-data label.
        viewModel.getCourses(categoryId, this).observe(this, Observer<PagedList<CourseByCategory>> { courses ->
            if (courses != null && courses.size > 0) {
                coursesAdapter.submitList(courses)

                // for tvItemCount
                val itemCount = MmUtils(this).convertDigit(courses.size.toString())
                tvItemCount.text = MmUtils(this).convert("သင်ရိုး $itemCount ခု", "${courses.size} Courses")
            } else {
                emptyDataTv.visibility = View.VISIBLE
            }
        })

        // Only LOADED hides the spinner, and only FAILED raises the error. Any other state leaves
        // the view as it is.
        viewModel.getDataLoadState().observe(this, Observer<DataLoadState> { state ->
            if (state == DataLoadState.LOADED) {
                //bar gone
                loadingProgress.visibility = View.GONE
            } else {
                if (state == DataLoadState.FAILED) {
                    EventBus.getDefault().post(ErrorEvent(true))
                }
            }
        })

        // Retry finishes the activity and starts it again with the same intent, so the category
        // extra carries over. The zero transitions make the restart look like an in-place reload.
        retryBtn.setOnClickListener {
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * The toolbar's up arrow, enabled in onCreate, behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onItemClickListener(course: CourseByCategory) {
        val intent = Intent(this@CoursesByCertificateCategoryActivity, CertificateCourseDetailActivity::class.java)
        // The course travels as a Serializable extra under "course_by_category", so
        // CourseByCategory must implement Serializable or the cast throws.
        intent.putExtra("course_by_category", course as Serializable)
        startActivity(intent)
    }

    /**
     * The favourite request is sent asynchronously with the stored token as a Bearer header, and
     * its callbacks run after this method returns.
     */
    override fun onFavoriteListener(course: CourseByCategory, favBtn: ImageButton) {

        val token = Pref(this).token

        ELearningApi.create(this).doCertificateCourseFavorite(course.id.toString(), "Bearer $token").enqueue(object : Callback<FavoriteStatus> {
            override fun onFailure(call: Call<FavoriteStatus>, t: Throwable) {
                // The no-connection toast appears only when the device is offline, but
                // loadApiResponseFail runs for every failure.
                if (!isNetworkAvailable(this@CoursesByCertificateCategoryActivity)){
                    val no_internet_str = MmUtils(this@CoursesByCertificateCategoryActivity).convert(resources.getString(R.string.no_connection_str_mm), resources.getString(R.string.no_connection_str))
                    Toast.makeText(this@CoursesByCertificateCategoryActivity, no_internet_str, Toast.LENGTH_LONG).show()
                }
                loadApiResponseFail(this@CoursesByCertificateCategoryActivity, t)
            }

            override fun onResponse(call: Call<FavoriteStatus>, response: retrofit2.Response<FavoriteStatus>) {
                if (response.isSuccessful) {

                    // On success the whole activity is recreated, so the list and favourite state
                    // are reloaded from the server.
                    this@CoursesByCertificateCategoryActivity.recreate()
                } else {
                    // Codes 500 and 429 are only logged. Any other error with a body is passed to
                    // checkTokenExpired together with the body text and the status code.
                    if (response.raw().code() == 500) {
                        Log.d("Server response ", " is failed.")
                    } else if (response.raw().code() == 429) {
                        Log.d("Server response ", " is failed.")
                    } else {
                        if (response.errorBody() != null) {
                            checkTokenExpired(this@CoursesByCertificateCategoryActivity, response.errorBody()!!.string(), response.code())
                        }
                    }
                }
            }

        })

    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so ErrorEvents posted while the activity is stopped
        // are not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it changes view visibility. The check on the list's
     * visibility means only the first error swaps in the error frame, and later events do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onErrorEvent(event: ErrorEvent) {
        val isError = event.isError
        if (isError) {
            if (coursesByCategoryRv.visibility == View.VISIBLE) {
                coursesByCategoryRv.visibility = View.GONE
                loadingProgress.visibility = View.GONE
                errorFrame.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Android calls this only when the activity handles configuration changes itself. The grid is
     * then rebuilt for the new orientation without recreating the activity.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        rotateUiConfiguration()
    }

    /**
     * Landscape gives 3 columns and every other orientation gives 2. The layout manager and
     * spacing decoration are rebuilt together so their column counts match.
     */
    fun rotateUiConfiguration() {
        val orientation = coursesByCategoryRv.resources.configuration.orientation
        val spanCount: Int
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = 3
        } else {
            spanCount = 2
        }

        coursesByCategoryRv.layoutManager = GridLayoutManager(applicationContext, spanCount)
        coursesByCategoryRv.hasFixedSize()
        // Old decorations are removed first. Without this, repeated rotations would stack one
        // spacing decoration on top of another.
        while (coursesByCategoryRv.itemDecorationCount > 0) coursesByCategoryRv.removeItemDecorationAt(0)
        coursesByCategoryRv.addItemDecoration(GridSpacingItemDecoration(spanCount, 8, true))
    }
}
