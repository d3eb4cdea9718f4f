/*
 * Shows the user's recently played videos and opens the player for a chosen one. onCreate sets up
 * the toolbar, the retry button and the list adapter. Each onResume then fetches the recent list
 * with the stored bearer token and, depending on the result, switches between the progress bar,
 * the empty-state text, the error frame and the list. The adapter reports a tapped row through
 * itemClick, which requests that video's path and passes it to VideoPlayActivity through play.
 * While the activity is started it also listens on EventBus for ErrorEvent.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.RecentVideoListAdapter
import com.evvirio.aungmyin.events.ErrorEvent
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.ui.plan.PackageActivity
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewobjects.RecentVideo
import com.evvirio.aungmyin.viewobjects.RecentVideos
import com.evvirio.aungmyin.viewobjects.VideoPathModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Passes itself as the adapter's itemCallback, so row taps from RecentVideoListAdapter come back
 * to itemClick here.
 */
class RecentlyPlayActivity : AppCompatActivity(), RecentVideoListAdapter.itemCallback {
    /**
     * Created in initList during onCreate, which runs before onResume, so it is set before
     * apiCall's callback calls setList on it.
     */
    private lateinit var adapter: RecentVideoListAdapter
    private lateinit var retryBtn: AppCompatButton
    private lateinit var noConnectionTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recently_play)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The title comes from MmUtils.convert, given a fixed Unicode string and the English
        // "Recent Videos".
        supportActionBar?.title = MmUtils(this).convert("\u1000\u103c\u100a\u1037\u103a\u101b\u103e\u102f\u1011\u102c\u1038\u101e\u1031\u102c \u1017\u102e\u1012\u102e\u101a\u102d\u102f\u1016\u102d\u102f\u1004\u103a\u1019\u103b\u102c\u1038", "Recent Videos")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initRetryBtn()
        initList()
    }

    private fun initRetryBtn() {
        retryBtn = findViewById(R.id.btn_retry_recent_video)
        noConnectionTv = findViewById(R.id.error_tv)
        // Both texts come from MmUtils.convert, given a string-resource pair for each.
        noConnectionTv.text = MmUtils(applicationContext).convert(resources.getString(R.string.no_connection_str_mm), resources.getString(R.string.no_connection_str))
        retryBtn.text = MmUtils(applicationContext).convert(resources.getString(R.string.retry_btn_str_mm), resources.getString(R.string.retry_btn_str))
        // Retry by restarting this activity without transition animations
        retryBtn.setOnClickListener {
            // Restarting with the same intent gives a new instance, which runs onCreate and
            // onResume again and so repeats the fetch.
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    private fun initList() {
        adapter = RecentVideoListAdapter(this, this)
        val recentVideoList = findViewById<ListView>(R.id.lv_recently_video_list)
        recentVideoList.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Running the fetch here rather than in onCreate reloads the list each time the activity
        // returns to the foreground, including on return from VideoPlayActivity.
        apiCall()
    }

    private fun apiCall() {
        val token = Pref(this).token
        ELearningApi.create(this).getRecentlyVideo("Bearer $token").enqueue(object :
            Callback<RecentVideos?> {
            override fun onResponse(
                call: Call<RecentVideos?>,
                response: Response<RecentVideos?>
            ) {
                // On an unsuccessful status the empty-state text replaces the progress bar, unless
                // the error frame is already showing. After that the status code decides what else
                // happens.
                if (response.isSuccessful.not()) {
                    if (findViewById<RelativeLayout>(R.id.error_frame_recent)?.visibility != View.VISIBLE) {
                        findViewById<TextView>(R.id.tv_empty)?.visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.pb_recently_video)?.visibility = View.GONE
                        findViewById<TextView>(R.id.tv_empty)?.text = MmUtils(this@RecentlyPlayActivity).convert("\u1000\u103c\u100a\u103a\u1037\u101b\u103e\u102f\u1011\u102c\u1038\u1001\u103c\u1004\u103a\u1038 \u1019\u101b\u103e\u102d\u101e\u1031\u1038\u1015\u102b", "recent video hasn't yet.")
                    }
                    when {
                        // 500 and 429 are checked before the error body, so for those codes the
                        // body is never read and only a log line is written.
                        response.raw().code() == 500 -> {
                            Log.d("Server response ", " is failed.")
                        }
                        response.raw().code() == 429 -> {
                            Log.d("Server response ", " is failed.")
                        }
                        // Any other failing code with a body, for example a 401, goes to
                        // checkTokenExpired with that body and code.
                        response.errorBody() != null -> {
                            val errorBody = response.errorBody()!!.string()
                            checkTokenExpired(this@RecentlyPlayActivity, errorBody, response.code())
                        }
                    }
                } else {
                    // A successful response with at least one item fills the adapter and shows the
                    // list in place of the progress bar and the error frame.
                    if (response.body()?.data!!.isNotEmpty()) {
                        adapter.setList(response.body()?.data!!)
                        findViewById<ProgressBar>(R.id.pb_recently_video)?.visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.error_frame_recent)?.visibility = View.GONE
                        findViewById<ListView>(R.id.lv_recently_video_list)?.visibility = View.VISIBLE
                    } else {
                        // A successful response with an empty list shows the same empty-state text
                        // as the failure branch, again only while the error frame is hidden.
                        if (findViewById<RelativeLayout>(R.id.error_frame_recent)?.visibility != View.VISIBLE) {
                            findViewById<TextView>(R.id.tv_empty)?.visibility = View.VISIBLE
                            findViewById<ProgressBar>(R.id.pb_recently_video)?.visibility = View.GONE
                            findViewById<TextView>(R.id.tv_empty)?.text = MmUtils(this@RecentlyPlayActivity).convert("\u1000\u103c\u100a\u103a\u1037\u101b\u103e\u102f\u1011\u102c\u1038\u1001\u103c\u1004\u103a\u1038 \u1019\u101b\u103e\u102d\u101e\u1031\u1038\u1015\u102b", "recent video hasn't yet.")
                        }
                    }
                }
            }

            // On a network failure the error frame is shown only when the list is currently
            // visible. Otherwise the views keep their present state.
            override fun onFailure(call: Call<RecentVideos?>, t: Throwable) {
                val recentVideoList = findViewById<ListView>(R.id.lv_recently_video_list)
                if (recentVideoList?.visibility == View.VISIBLE) {
                    findViewById<ListView>(R.id.lv_recently_video_list)?.visibility = View.GONE
                    findViewById<ProgressBar>(R.id.pb_recently_video)?.visibility = View.GONE
                    findViewById<TextView>(R.id.tv_empty)?.visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.error_frame_recent)?.visibility =
                        View.VISIBLE
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop keeps each register call paired, so
        // ErrorEvent is received only while the activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * ErrorEvent is delivered on the main thread, so the views below can be changed directly. An
     * event whose isError is false changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onErrorEvent(errorEvent: ErrorEvent) {
        if (errorEvent.isError) {
            val recentVideoList = findViewById<ListView>(R.id.lv_recently_video_list)
            if (recentVideoList?.visibility == View.VISIBLE) {
                findViewById<ListView>(R.id.lv_recently_video_list)?.visibility = View.GONE
                findViewById<ProgressBar>(R.id.pb_recently_video)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_empty)?.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.error_frame_recent)?.visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Holds the most recently tapped row, so the response callback can pass it on to play.
     */
    internal lateinit var tempRecentVideo: RecentVideo
    public override fun itemClick(recent: RecentVideo) {
        tempRecentVideo = recent

        val token = Pref(this).token
        // The progress bar stays visible until one of the two callbacks below hides it.
        findViewById<ProgressBar>(R.id.pb_recently_video)?.visibility = View.VISIBLE
        ELearningApi.create().getVideoUrl("Bearer $token", recent.id!!).enqueue(object :
            Callback<VideoPathModel> {
            override fun onResponse(call: Call<VideoPathModel>, response: Response<VideoPathModel>) {
                findViewById<ProgressBar>(R.id.pb_recently_video)?.visibility = View.GONE
                if (response.isSuccessful.not()) {
                    // The error body can be read only once, so it is read into a local first.
                    val errorBody = response.errorBody()?.string()
                    if (errorBody != null) {
                        checkTokenExpired(this@RecentlyPlayActivity, errorBody, response.code())
                    }
                    return
                }
                // A successful reply that carries an error message shows that message in a dialog.
                // Pressing OK opens PackageActivity instead of playing the video.
                if (response.body()?.error != null) {
                    AlertDialog.Builder(this@RecentlyPlayActivity)
                        .setMessage(response.body()?.error)
                        .setPositiveButton("OK") { _, _ ->
                            startActivity(
                                Intent(
                                    this@RecentlyPlayActivity,
                                    PackageActivity::class.java
                                )
                            )
                        }.show()
                } else {
                    // Without an error, the reply's video path is passed to play together with the
                    // stored row.
                    play(tempRecentVideo, response.body()!!.video)
                }
            }

            override fun onFailure(call: Call<VideoPathModel>, t: Throwable) {
                findViewById<ProgressBar>(R.id.pb_recently_video)?.visibility = View.GONE
                // Transport failures are passed to loadApiResponseFail with the throwable.
                loadApiResponseFail(this@RecentlyPlayActivity, t)
            }
        })
    }

    /**
     * Builds the player intent from the row and the fetched path. recentVideo.name must not be
     * null, because the title is built from nameMm and name through MmUtils.convert.
     */
    internal fun play(recentVideo: RecentVideo, url: String?) {
        val screenVideoTitle = MmUtils(this@RecentlyPlayActivity)
            .convert(recentVideo.nameMm, recentVideo.name!!)

        val mainIntent = Intent(
            this@RecentlyPlayActivity, VideoPlayActivity::class.java
        )
        // These extra keys must match the ones VideoPlayActivity reads. current_progress passes
        // along the row's saved position.
        mainIntent.putExtra("video_url", url)
        mainIntent.putExtra("video_id", recentVideo.id)
        mainIntent.putExtra("current_progress", recentVideo.currentProgress)
        mainIntent.putExtra("video_title", screenVideoTitle)
        this@RecentlyPlayActivity.startActivity(mainIntent)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow acts like the back button. super is still called afterwards, and
        // its result is returned.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed here by returning true after onBackPressed, so super.onKeyDown never
        // sees that key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event)
    }
}
