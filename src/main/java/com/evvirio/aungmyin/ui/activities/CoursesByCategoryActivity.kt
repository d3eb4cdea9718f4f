/*
 * Shows a grid of the courses in one category, where the category is passed in the launching
 * intent and the courses are paged through a CourseViewModel built from the category id and the
 * stored token. The view model's paged list fills the adapter and the count label. Its load state
 * either hides the spinner or, on failure, posts an ErrorEvent that this same activity receives on
 * the EventBus while started, which swaps the grid for an error frame. Tapping a course opens its
 * detail screen, while tapping favorite calls the API and, on success, relaunches the activity so
 * the list reloads. The retry button relaunches it the same way, and orientation changes rebuild
 * the grid with two or three columns.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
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
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.GridSpacingItemDecoration
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewmodels.CourseViewModel
import com.evvirio.aungmyin.viewmodels.CourseViewModelFactory
import com.evvirio.aungmyin.viewobjects.Category
import com.evvirio.aungmyin.viewobjects.CourseByCategory
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.FavoriteStatus

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CoursesByCategoryActivity : AppCompatActivity(), CoursesByCategoryOnClickListener {

    private lateinit var coursesByCategoryRv : RecyclerView
    private lateinit var loadingProgress : ProgressBar
    private lateinit var errorFrame : RelativeLayout
    private lateinit var retryBtn : AppCompatButton
    private lateinit var noConnectionTv : TextView
    private lateinit var emptyDataTv: TextView
    private lateinit var tvPageTitle: TextView
    private lateinit var tvItemCount: TextView
    private val TAG: String = CoursesByCategoryActivity::class.java.simpleName
    /**
     * Stays empty unless the intent carries a "category" extra, in which case the view model
     * factory receives an empty id.
     */
    var categoryId = ""
    val tag = "CourseActivity"

    override fun onItemClickListener(course: CourseByCategory) {
        val intent = Intent(this, CourseDetailActivity::class.java)
        // The whole course object travels as an extra, so CourseDetailActivity reads it back under
        // the same "course_by_category" key.
        intent.putExtra("course_by_category", course)
        startActivity(intent)
    }

    /**
     * Sends the favorite request with a bearer token; the response is not applied to the item
     * itself, and the list is refreshed by restarting the activity instead.
     */
    override fun onFavoriteListener(course: CourseByCategory, fabBtn: ImageButton) {
        val token = Pref(this).token
        val myService = ELearningApi.create(this)
        val call = myService.doCourseFavorite(course.id.toString(), "Bearer $token")
        call.enqueue(object : Callback<FavoriteStatus> {
            override fun onFailure(call: Call<FavoriteStatus>, t: Throwable) {
                // The no-connection toast appears only when the device is offline, but
                // loadApiResponseFail runs on every failure.
                if (!isNetworkAvailable(this@CoursesByCategoryActivity)) {
                    val convertStr = MmUtils(this@CoursesByCategoryActivity)
                                        .convert(this@CoursesByCategoryActivity.resources.getString(R.string.no_connection_str_mm),
                                            this@CoursesByCategoryActivity.resources.getString(R.string.no_connection_str))
                    Toast.makeText(this@CoursesByCategoryActivity, convertStr, Toast.LENGTH_LONG).show()
                }
                loadApiResponseFail(this@CoursesByCategoryActivity, t)
            }

            override fun onResponse(
                call: Call<FavoriteStatus>,
                response: Response<FavoriteStatus>
            ) {

                if (response.isSuccessful) {
                    // finish() followed by startActivity(getIntent()) relaunches with the same
                    // extras, so the category, token and paging start over; each
                    // overridePendingTransition(0, 0) suppresses the close and open animations.
                    finish()
                    overridePendingTransition(0, 0);
                    startActivity(getIntent());
                    overridePendingTransition(0, 0);
                } else {
                    // Statuses 500 and 429 are only logged; any other failed status with an error
                    // body goes to checkTokenExpired with the body text and code, and the body can
                    // be read only once.
                    if(response.raw().code()==500){
                        DebuggingLog.logError("${TAG}Server response  is failed.")
                    }else if(response.raw().code()==429){
                        DebuggingLog.logError("${TAG}Server response  is failed.")
                    }else if(response.errorBody() != null){
                        checkTokenExpired(this@CoursesByCategoryActivity, response.errorBody()!!.string(), response.code())
                    }
                }

            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_courses_by_category)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        tvPageTitle = findViewById(R.id.tv_coursesInCate_page_title)
        tvItemCount = findViewById(R.id.tv_course_count_inCategory)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        if(intent.hasExtra("category")){
            // The cast throws if the extra is not a Category, and name!! throws if the English
            // name is null; the Myanmar name may be passed as it is.
            val category = intent.extras?.get("category") as Category
            categoryId = "${category.id}"
            tvPageTitle.text = MmUtils(this).convert(category.name_mm,category.name!!)
        }

        coursesByCategoryRv = findViewById(R.id.rv_courses_by_category)
        loadingProgress = findViewById(R.id.pb_course_by_category)
        errorFrame = findViewById(R.id.error_frame_bankInfo)
        retryBtn = findViewById(R.id.btn_retry_bankInfo)
        noConnectionTv = findViewById(R.id.error_tv)
        emptyDataTv = findViewById(R.id.tv_empty_courses)

        noConnectionTv.text =MmUtils(applicationContext).convert(resources.getString(R.string.no_connection_str_mm), resources.getString(R.string.no_connection_str))
        retryBtn.text = MmUtils(applicationContext).convert(resources.getString(R.string.retry_btn_str_mm), resources.getString(R.string.retry_btn_str))
        emptyDataTv.text = MmUtils(applicationContext).convert(getString(R.string.empty_data_mm),getString(R.string.empty_data))

        val token = Pref(this).token

        val adapter = CoursesGroupByCategoryAdapter(this)

        // Portrait gives 2 columns and landscape gives 3; the same span count goes to the spacing
        // decoration so the gaps line up with the columns.
        val orientation = coursesByCategoryRv.resources.configuration.orientation
        var spanCount = 2
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            spanCount = 3
        }
        coursesByCategoryRv.layoutManager = GridLayoutManager(this.applicationContext, spanCount)
        coursesByCategoryRv.hasFixedSize()
        coursesByCategoryRv.addItemDecoration(GridSpacingItemDecoration(spanCount, 8, true))
        coursesByCategoryRv.adapter = adapter

        // The factory captures categoryId and token at creation, so both must be set before this
        // line runs.
        val model =  ViewModelProviders.of(this, CourseViewModelFactory(categoryId, token, this))
                .get(CourseViewModel::class.java)

        model.courses.observe(this, Observer<PagedList<CourseByCategory>> {
            // A null list would throw here. A non-empty list is submitted and counted: for
            // example, 12 items gives "12 Courses" or the Myanmar label with the digits converted
            // by convertDigit. An empty list only reveals the empty-data text.
            if(it!!.isNotEmpty()){
                adapter.submitList(it)
                val count = MmUtils(this@CoursesByCategoryActivity).convertDigit(it.size.toString())
                tvItemCount.text = MmUtils(this@CoursesByCategoryActivity).convert("သင်ရိုး $count ခု","${it.size} Courses")
            }else{
                emptyDataTv.visibility = View.VISIBLE
            }
        })
        // Only LOADED hides the spinner; FAILED goes through the EventBus to onErrorEvent, and any
        // other state changes nothing.
        model.getDataLoadState().observe(this, Observer {
            if(it==DataLoadState.LOADED){
                loadingProgress.visibility= View.GONE
            }else if(it== DataLoadState.FAILED){
                EventBus.getDefault().post(ErrorEvent(true))
            }
        })

        retryBtn.setOnClickListener {
            finish()
            overridePendingTransition(0, 0)
            startActivity(getIntent())
            overridePendingTransition(0, 0)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            android.R.id.home -> {
                // The toolbar's up arrow behaves like the back button, and the selection still
                // falls through to the superclass result.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onStart() {
        super.onStart()
        // Registration and unregistration are paired with start and stop, so error events reach
        // onErrorEvent only while the activity is visible.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onErrorEvent(event: ErrorEvent) {
        // The error frame is shown only while the grid is still visible, so repeated error events
        // do nothing once the grid is hidden; recovery goes through the retry button's relaunch.
        if(event.isError){
            if(coursesByCategoryRv.visibility == View.VISIBLE){
                coursesByCategoryRv.visibility = View.GONE
                loadingProgress.visibility = View.GONE
                errorFrame.visibility = View.VISIBLE
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The orientation is read again to pick 2 or 3 columns for the replacement layout manager.
        val orientation = coursesByCategoryRv.resources.configuration.orientation
        var spanCount = 2
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            spanCount = 3
        }
        coursesByCategoryRv.layoutManager = GridLayoutManager(this.applicationContext, spanCount)
        coursesByCategoryRv.hasFixedSize()
        // Every existing decoration is removed before the new one is added; otherwise spacing from
        // the old span count would stack with the new one.
        while (coursesByCategoryRv.itemDecorationCount > 0) {
            coursesByCategoryRv.removeItemDecorationAt(0)
        }
        coursesByCategoryRv.addItemDecoration(GridSpacingItemDecoration(spanCount, 8, true))

    }
}
