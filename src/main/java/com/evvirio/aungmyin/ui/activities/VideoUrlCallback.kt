/*
 * Handles the reply to the video URL request made by VideoButtonClickListener. Every outcome
 * re-enables the video button and hides the loading dialog. A successful reply stops audio
 * playback and the audio service, then plays the returned video. If the reply has no video path,
 * stored preferences are cleared and the app restarts at PackageActivity. Error replies and
 * network failures are logged or passed to shared error helpers.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.services.AudioExoPlayerService
import com.evvirio.aungmyin.ui.plan.PackageActivity
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewobjects.VideoPathModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoUrlCallback(private val listener: VideoButtonClickListener,private val dialog:AlertDialog):Callback<VideoPathModel> {
    override fun onResponse(call: Call<VideoPathModel>, response: Response<VideoPathModel>) {
        listener.activity.videoBtn.isEnabled = true
        if (response.isSuccessful) {
            // Audio is stopped only when a player exists and is set to play.
            if (listener.activity.audioPlayer != null && listener.activity.audioPlayer!!.playWhenReady) {
                listener.activity.audioPlayer!!.stop()
                listener.activity.audioPlayerView.visibility = View.GONE
            }
            listener.activity.isVideoBtnClicked = true
            // The service is stopped through the activity's mIntent; the log line then reports
            // whether it is still running.
            listener.activity.stopService(listener.activity.mIntent)
            Log.d(
                "ServiceIsRunning:::",
                listener.activity.isMyServiceRunning(AudioExoPlayerService::class.java).toString()
            )
            listener.activity.audioPlayerView.visibility = View.GONE
            // A successful body without a video finishes every activity in the task, clears
            // preferences and starts PackageActivity as a fresh task.
            if (response.body()?.video != null) {
                if (dialog.isShowing){
                    dialog.hide()
                }
                listener.activity.playVideoFromServer(response.body()?.video!!)
            } else {
                if (dialog.isShowing){
                    dialog.hide()
                }
                listener.activity.finishAffinity()
                Pref(listener.activity).clearAll()
                listener.activity.startActivity(Intent(listener.activity, PackageActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                })
            }
        } else {
            if (dialog.isShowing){
                dialog.hide()
            }
            when {
                // Codes 500 and 429 are only logged; any other error body goes to
                // checkTokenExpired along with the status code.
                response.raw().code() == 500 -> Log.d("Server response ", " is failed.")
                response.raw().code() == 429 -> Log.d("Server response ", " is failed.")
                response.errorBody() != null -> listener.activity.checkTokenExpired(
                    response.errorBody()!!.string(),
                    response.code()
                )
            }
        }
    }

    override fun onFailure(call: Call<VideoPathModel>, t: Throwable) {
        listener.activity.lectureDetailPb.visibility = View.GONE
        if (dialog.isShowing){
            dialog.hide()
        }
        listener.activity.videoBtn.isEnabled = true
        // When offline, MmUtils picks the toast text from the two no-connection strings;
        // loadApiResponseFail runs afterwards in every case.
        if (!listener.activity.isNetworkAvailable()) {
            val mmUtils = MmUtils(listener.activity.applicationContext)
            Toast.makeText(
                listener.activity,
                mmUtils.convert(
                    listener.activity.resources.getString(R.string.no_connection_str_mm),
                    listener.activity.resources.getString(R.string.no_connection_str)
                ),
                Toast.LENGTH_LONG
            ).show()
        }
        loadApiResponseFail(listener.activity,t)
    }
}
