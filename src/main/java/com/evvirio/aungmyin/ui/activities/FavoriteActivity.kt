/*
 * Lists favorite courses from FavCourseViewModel, which is built with the token stored in Pref, in
 * a RecyclerView, and sends a favorite request to ELearningApi when an item is tapped. The view
 * model's course list fills either the adapter and a count label or an empty message. Its load
 * state either hides the spinner or posts an ErrorEvent, which returns through EventBus to
 * onErrorEvent while the activity sits between onStart and onStop and swaps the list for an error
 * frame with a retry button. Retry, a successful favorite request and every onRestart all reload
 * by finishing the activity and starting its own intent again with no transition animation.
 */
package com.evvirio.aungmyin.ui.activities

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.FavoriteCourseAdapter
import com.evvirio.aungmyin.adapters.OnFavoriteClick
import com.evvirio.aungmyin.events.ErrorEvent
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.viewmodels.FavCourseViewModel
import com.evvirio.aungmyin.viewmodels.FavCourseViewModelFactory
import com.evvirio.aungmyin.viewobjects.CommonFavorite
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.FavoriteStatus

import java.net.HttpURLConnection

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Passed to FavoriteCourseAdapter at construction, and onFavoriteClick below is its
 * OnFavoriteClick callback.
 */
class FavoriteActivity : AppCompatActivity(), OnFavoriteClick {
    private lateinit var favoriteRv: RecyclerView
    private lateinit var favCourseAdapter: FavoriteCourseAdapter
    /**
     * Read once in onCreate and handed to FavCourseViewModelFactory; onFavoriteClick reads Pref
     * again rather than using this field.
     */
    private lateinit var token: String
    private lateinit var favoriteEmptyTv: TextView
    private lateinit var noConnectionTv: TextView
    private lateinit var tvItemCount: TextView
    private lateinit var tvPageTitle: TextView
    private lateinit var errorFrame: RelativeLayout
    private lateinit var loadingProgress: ProgressBar
    private lateinit var retryBtn: AppCompatButton



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar: ActionBar? = supportActionBar

        //Show Back button
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowTitleEnabled(false)
        token = Pref(this).token

        favoriteRv = findViewById(R.id.rv_course_favorite)
        errorFrame = findViewById(R.id.error_frame_fav)
        loadingProgress = findViewById(R.id.pb_fav_loading)
        favoriteEmptyTv = findViewById(R.id.tv_empty)
        tvPageTitle = findViewById(R.id.tv_fav_page_title)
        tvItemCount = findViewById(R.id.tv_fav_courses_count)
        retryBtn = findViewById(R.id.btn_retry_fav)
        noConnectionTv = findViewById(R.id.error_tv)

        // Each label passes an escaped-Unicode string and an English string to MmUtils.convert,
        // and shows whatever text it returns.
        tvPageTitle.text = MmUtils(this).convert(
            "\u1000\u103c\u102d\u102f\u1000\u103a\u1014\u103e\u1005\u103a\u101e\u1000\u103a\u101e\u1031\u102c \u101e\u1004\u103a\u1001\u1014\u103a\u1038\u1005\u102c\u1019\u103b\u102c\u1038",
            "Favorite Courses"
        )
        noConnectionTv.text = MmUtils(applicationContext).convert(
            resources.getString(R.string.no_connection_str_mm),
            resources.getString(R.string.no_connection_str)
        )
        retryBtn.text = MmUtils(applicationContext).convert(
            resources.getString(R.string.retry_btn_str_mm),
            resources.getString(R.string.retry_btn_str)
        )
        favCourseAdapter = FavoriteCourseAdapter(this)

        favoriteRv.apply {
            layoutManager = LinearLayoutManager(this@FavoriteActivity.applicationContext)
            hasFixedSize()
            adapter = favCourseAdapter
        }
        // The factory receives this activity and the token read above, so the list this view model
        // loads uses that token.
        val model = ViewModelProviders.of(this, FavCourseViewModelFactory(this,token))
            .get(FavCourseViewModel::class.java)
        model.getFavCourses().observe(this, Observer {
            // A non-empty list fills the adapter and sets the count, which goes through
            // convertDigit only for the escaped-Unicode variant; for example, three items give "3
            // Courses" on the English side.
            if (!it.isEmpty()) {
                favCourseAdapter.submitList(it)
                tvItemCount.text = MmUtils(this).convert(
                    "\u101e\u1004\u103a\u101b\u102d\u102f\u1038 ${MmUtils(this).convertDigit(it.size.toString())} \u1001\u102f",
                    "${it.size} Courses"
                )
            } else if (errorFrame.visibility != View.VISIBLE) {
                favoriteEmptyTv.visibility = View.VISIBLE
                favoriteEmptyTv.text = MmUtils(this).convert(
                    "\u101b\u103d\u1031\u1038\u1011\u102c\u1038\u1001\u103c\u1004\u103a\u1038 \u1019\u101b\u103e\u102d\u101e\u1031\u1038\u1015\u102b",
                    "favorite course hasn't yet."
                )
            }
        })
        // The spinner is hidden only on LOADED; on FAILED it stays up until onErrorEvent hides it
        // along with the list.
        model.dataLoadState.observe(this, Observer {
            if (it == DataLoadState.LOADED) {
                loadingProgress.visibility = View.GONE
            } else if (it == DataLoadState.FAILED) {
                EventBus.getDefault().post(ErrorEvent(true))
            }
        })
        // Retry reloads by recreating the activity from its own intent, with both transitions set
        // to none so the restart does not animate.
        retryBtn.setOnClickListener {
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }

    }

    /**
     * Returning from the stopped state always recreates the activity, so the list is fetched again
     * by a new instance instead of the old one being shown.
     */
    override fun onRestart() {
        super.onRestart()
        finish()
        overridePendingTransition(0, 0)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister in onStop, so error events reach this
        // activity only while it is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onErrorEvent(errorEvent: ErrorEvent) {
        if (errorEvent.isError) {
            // The swap happens only while the list is visible, so repeated error events after the
            // first leave the error frame as it is.
            if (favoriteRv.visibility == View.VISIBLE) {
                favoriteRv.visibility = View.GONE
                favoriteEmptyTv.visibility = View.GONE
                loadingProgress.visibility = View.GONE
                errorFrame.visibility = View.VISIBLE
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The toolbar's up arrow, enabled in onCreate, behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * A favorite whose type is 2 uses the certificate-course endpoint and every other type uses
     * the course endpoint; both take the id as a string and the token as a Bearer header.
     */
    override fun onFavoriteClick(favorite: CommonFavorite) {
        val token = Pref(this).token
        var call =
            if (favorite.type == 2) ELearningApi.create(this).doCertificateCourseFavorite(
                favorite.id.toString(), "Bearer $token"
            ) else
                ELearningApi.create(this).doCourseFavorite(
                    favorite.id.toString(), "Bearer $token"
                )
        call.enqueue(object : Callback<FavoriteStatus> {
            override fun onFailure(
                call: Call<FavoriteStatus>,
                throwable: Throwable
            ) {
                // The toast appears only when no network is available, but every failure is still
                // handed to loadApiResponseFail.
                if (!this@FavoriteActivity.isNetworkAvailable()) {
                    Toast.makeText(
                        this@FavoriteActivity, MmUtils(this@FavoriteActivity).convert(
                            resources.getString(
                                R.string.no_connection_str_mm
                            ), resources.getString(R.string.no_connection_str)
                        ), Toast.LENGTH_LONG
                    ).show()
                }
                this@FavoriteActivity.loadApiResponseFail(throwable)
            }

            override fun onResponse(call: Call<FavoriteStatus>, response: Response<FavoriteStatus>) {
                if (response.isSuccessful) {
                    // A successful request reloads the whole activity so the list reflects the
                    // changed favorite.
                    finish()
                    overridePendingTransition(0, 0)
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                } else if (response.raw().code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    Log.d("Server response ", " is failed.")
                } else if (response.raw().code() == 429) {
                    Log.d("Server response ", " is failed.")
                } else if (response.errorBody() != null) {
                    // The error body is read into a string once and passed with the status code to
                    // checkTokenExpired.
                    val errorBody = response.errorBody()!!
                    val errorBodyStr = errorBody.string()
                    this@FavoriteActivity.checkTokenExpired(errorBodyStr, response.code())
                }
            }
        })
    }
}
