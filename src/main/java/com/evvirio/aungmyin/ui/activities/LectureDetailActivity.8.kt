package com.evvirio.aungmyin.ui.activities

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.IBinder
import android.view.KeyEvent
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.DownloadManager
import com.evvirio.aungmyin.utils.MmUtils
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import org.koin.android.ext.android.inject

class LectureDetailActivity : AppCompatActivity(), DownloadManager.ProgressChange,
    Player.EventListener {


    // Player Variables

    private var playbackPosition: Long = 0
    lateinit var dataSourceFactory: DefaultDataSourceFactory
    private lateinit var bandwidthMeter: DefaultBandwidthMeter
    private var trackSelector: DefaultTrackSelector? = null
    private var playWhenReady = false
    private var currentWindow: Int = 0
    private var currentProgress: Long = 0
    var isVideoBtnClicked = false
    lateinit var audioUrl: String
    lateinit var mIntent: Intent
    lateinit var audioPlayerView: PlayerView
    private var audioPlayer: ExoPlayer? = null
    private lateinit var mediaDataSource: ExtractorMediaSource


    private val myApiService: ELearningApi by inject()
    private val mmUtils: MmUtils by inject()

    private var download: DownloadManager? = null

    private val audioConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }


    /**
     * Saves window, position and playWhenReady before releasing so initializePlayer can resume
     * from the same point.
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

    private fun initializePlayer() {
        // Runs only when no player exists, so repeated calls never create a second instance.
        if (audioPlayer == null) {
            val adaptiveTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
            trackSelector = DefaultTrackSelector(adaptiveTrackSelectionFactory)
            audioPlayer = ExoPlayerFactory.newSimpleInstance(
                DefaultRenderersFactory(this),
                trackSelector
            )
            audioPlayer!!.addListener(this)

            audioPlayerView.player = audioPlayer
            audioPlayer!!.playWhenReady = playWhenReady
            // A position saved by releasePlayer wins over currentProgress, so resuming after a
            // release returns to where playback stopped rather than the earlier progress value.
            if (playbackPosition > 0L) {
                audioPlayer!!.seekTo(currentWindow, playbackPosition)
            } else if (currentProgress > 0L) {
                audioPlayer!!.seekTo(currentWindow, currentProgress)
            }
            mediaDataSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(
                Uri.parse(audioUrl)
            )

            // resetPosition is false so the seek made above survives preparation; resetState is
            // false too, so the player's state is not cleared before loading audioUrl.
            audioPlayer!!.prepare(mediaDataSource, false, false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar home button behaves exactly like back.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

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

    /**
     * Does nothing if there is no download or it is already cancelled; cancel(true) allows
     * interrupting a running task.
     */
    private fun cancelAsyncTask() {
        if (download != null) {
            if (!download!!.isCancelled) {
                download!!.cancel(true)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key goes through onBackPressed so the player is stopped and the download
        // cancelled; returning false reports the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            // Reaching the end of the audio closes the screen the same way as pressing back.
            Player.STATE_ENDED -> {
                onBackPressed()
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        isVideoBtnClicked = false

        setupAudioService()
    }

    override fun onStart() {
        super.onStart()
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(mIntent, audioConnection, Context.BIND_AUTO_CREATE)
        setUI()
    }

    private fun setUI() {}

}
