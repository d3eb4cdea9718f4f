/*
 * Plays one audio stream, given by URL in the launching intent, through ExoPlayer in a full-screen
 * activity whose controller stays visible. onCreate reads the extras, builds the bandwidth meter,
 * the data source factory and a first player, and may seek to a start position passed by the
 * caller. onPause releases the player after saving its window, position and play flag. onResume
 * then builds a new player from those saved values, reusing the meter and data source factory from
 * onCreate. Closing by the back key, the home button or the close button stops playback and
 * returns RESULT_OK.
 */
package com.evvirio.aungmyin.ui.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.evvirio.aungmyin.R
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

class AudioPlayActivity : AppCompatActivity() {

    private var player: ExoPlayer? = null
    private lateinit var playerView: PlayerView
    private lateinit var frameView: RelativeLayout
    /**
     * Saved by releasePlayer and read by initializePlayer, so a pause and resume continues where
     * playback was: paused at 42000 ms, it resumes by seeking window 0 to 42000 ms.
     */
    private var playbackPosition = 0L
    private var currentWindow = 0
    private lateinit var mediaDataSource: ProgressiveMediaSource
    private lateinit var trackSelector: DefaultTrackSelector
    private lateinit var videoTrackSelectionFactory: AdaptiveTrackSelection.Factory
    private lateinit var bandwidthMeter: DefaultBandwidthMeter
    private lateinit var dataSourceFactory: DefaultDataSourceFactory
    private var playWhenReady = true
    private var currentProgress: Long = 0
    /**
     * Stays empty unless the intent carries "audio_url"; while it is empty, neither onCreate nor
     * onResume builds a player.
     */
    var audioUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        hideSystemUI()
        VideoPlayActivity.ALERT.showAlert(this)

        // Only logs whether a raw resource with this name is packaged; the id is 0 when it is
        // absent and is not used anywhere else.
        val audioResourceId = resources.getIdentifier("FILENAME_WITHOUT_EXTENSION", "raw", packageName);
        if (audioResourceId != 0) {
            Log.d("Raw:::", " exist")
        } else {
            Log.d("Raw:::", " no exist")
        }

        var audioTitle = ""
        // -1 means "no start position"; the seek below only runs for a value above 1 ms.
        var startPosition = -1L
        if (intent.extras != null) {
            val bundle = intent.extras
            if (!bundle!!.isEmpty) {
                if (intent.hasExtra("audio_url")) {
                    audioUrl = intent.getStringExtra("audio_url")!!
                }
                if (intent.hasExtra("audio_title")) {
                    audioTitle = intent.getStringExtra("audio_title")!!
                }
                if (intent.hasExtra("current_position")) {
                    startPosition = intent.getLongExtra("current_position", -1L)
                }
            }
        }

        playerView = findViewById(R.id.player_view_audio)
        // A timeout of 0 stops the controller from hiding on its own, and with hide-on-touch off
        // it stays on screen.
        playerView.controllerShowTimeoutMs = 0
        playerView.controllerAutoShow = true
        playerView.controllerHideOnTouch = false
        playerView.requestFocus()
        frameView = findViewById(R.id.rl_title)

        if (audioUrl != "") {
            bandwidthMeter = DefaultBandwidthMeter()
            videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
            trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)

            player = SimpleExoPlayer.Builder(applicationContext).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build()
            // These lateinit fields are only assigned in this branch, so initializePlayer depends
            // on it having run; the audioUrl check in onResume keeps that order.
            dataSourceFactory = DefaultDataSourceFactory(applicationContext, Util.getUserAgent(applicationContext, "E Learning"), bandwidthMeter)

            findViewById<TextView>(R.id.tv_audio_title).text = audioTitle

            val mediaSourceArray: Array<MediaSource> = arrayOf()
            val concatenatedMediaSource = ConcatenatingMediaSource(*mediaSourceArray)
            mediaDataSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(audioUrl)))
            player!!.prepare(mediaDataSource)
            player!!.playWhenReady = true
            playerView.player = player
            playerView.showController()
            playerView.controllerHideOnTouch = false
            playerView.controllerAutoShow
            // Starts at the caller's position: current_position 30000 seeks window 0 to 30 s,
            // while 0 or 1 plays from the start. The same branch also installs a process-wide
            // CookieManager that accepts all cookies as the default CookieHandler.
            if (startPosition > 1L) {
                player!!.seekTo(0, startPosition)
                val manager = CookieManager()
                manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
                if (CookieHandler.getDefault() !== manager) {
                    CookieHandler.setDefault(manager)
                }
                playerView.setKeepContentOnPlayerReset(true)
            }

            if (player!!.playWhenReady) {
                Log.d("Player:::", "Ready to play")
            } else {
                Log.d("Player:::", player!!.contentPosition.toString())
            }
        }


        findViewById<ImageView>(R.id.btn_audio_close).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Stops the player only when it was set to play, then sends back an empty RESULT_OK intent
        // and closes.
        if (player?.playWhenReady == true)
            player!!.stop()

        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes the back key by routing it to onBackPressed, so the same stop-and-finish path
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied on regaining focus because non-sticky immersive mode clears these flags once
        // the user brings the system bars back.
        if (hasFocus) {
            hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    override fun onResume() {
        super.onResume()
        if (audioUrl != "")
            initializePlayer()
    }

    override fun onPause() {
        super.onPause()
        releasePlayer()
    }

    /**
     * Copies the window index, play flag and position into fields before release, because the
     * player can't be read afterwards; setting the field to null lets initializePlayer build a new
     * one.
     */
    private fun releasePlayer() {
        if (player != null) {
            currentWindow = player!!.currentWindowIndex
            playWhenReady = player!!.playWhenReady
            playbackPosition = player!!.currentPosition
            player!!.playWhenReady = false
            player!!.playbackState
            player!!.release()
            player = null
        }
    }

    private fun initializePlayer() {
        // On the first onResume the player from onCreate still exists, so nothing happens here; a
        // new one is built only after onPause has released it.
        if (player == null) {
            // a factory to create an AdaptiveTrackSelection
            val trackSelectionFactory = AdaptiveTrackSelection.Factory()
            // using a DefaultTrackSelector with an adaptive video selection factory
            trackSelector = DefaultTrackSelector(trackSelectionFactory)
            player = SimpleExoPlayer.Builder(this, DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build()

            playerView.player = player
            player!!.playWhenReady = playWhenReady

            // A saved pause position takes priority; currentProgress is used only when no position
            // was saved.
            if (playbackPosition > 0) {
                player!!.seekTo(currentWindow, playbackPosition)
            } else if (currentProgress > 0) {
                player!!.seekTo(currentWindow, currentProgress)
            }

            mediaDataSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(audioUrl)))
            // The two false flags keep the position set by the seek above instead of resetting it,
            // and keep the player's state.
            player!!.prepare(mediaDataSource, false, false)
        }
    }
}
