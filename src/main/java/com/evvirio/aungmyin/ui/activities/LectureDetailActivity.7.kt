package com.evvirio.aungmyin.ui.activities

import android.os.AsyncTask
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.evvirio.aungmyin.Converters
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.database.DownloadVideoViewModel
import com.evvirio.aungmyin.database.DownloadVideoViewModelFactory
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.DownloadManager
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject
import com.evvirio.aungmyin.viewobjects.Lecture
import com.evvirio.aungmyin.viewobjects.RecentVideoPost
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.util.Calendar

/**
 * Lecture screen that plays a lecture and downloads its video or audio. It records each download
 * in the database and in the Pref list, and reports video downloads to the server.
 */
class LectureDetailActivity : AppCompatActivity(), Player.EventListener,
    DownloadManager.ProgressChange {

    private lateinit var imageUrl: String
    private lateinit var videoBtn: Button
    private lateinit var audioBtn: Button
    private lateinit var courseNameEn: String
    private lateinit var courseNameMm: String
    private lateinit var trainerName: String
    private lateinit var trainerNameMm: String
    private var courseId: Long = 1
    private var download: DownloadManager? = null
    private lateinit var token: String
    private lateinit var audioUrl: String
    private lateinit var documentsFolder: File
    lateinit var lecture: Lecture

    private var downloadedAudioFileName:String = ""
    lateinit var audioPlayerView: PlayerView
    private lateinit var percentTv:TextView

    lateinit var builder: AlertDialog.Builder
    private var downloadFileType = ""
    private var isDownloadedAudioFile = false
    var isDownloadedVideo: Boolean = false
    private var downloadedVideoFileName:String = ""
    var isCertificateCourse:Boolean = false


    /**
     * Builds the record from the current course fields and the lecture, so those must be set
     * first. The lecture's id, name, name_mm and duration must be non-null.
     */
    private fun insertDownloadedVideoIntoDb(){

        val downloadVideoViewModel = ViewModelProviders.of(
            this,
            DownloadVideoViewModelFactory(this.application)
        )
            .get(DownloadVideoViewModel::class.java)
        val file = File(documentsFolder.absolutePath+File.separator+downloadedVideoFileName)
        // Nothing is recorded unless the file is found under documentsFolder with the expected
        // name.
        if(file.exists()){
            val filePath = file.absolutePath
            val videoCode = Pref(this@LectureDetailActivity).userCode
            val calendar = Calendar.getInstance()
            val currentDateTime =  Converters().fromTimestamp(calendar.timeInMillis)
            // The "video_" prefix here and "audio_" in the audio path give a lecture's video and
            // audio distinct ids.
            val videoId =  "video_${lecture.id!!.toLong()}"

            val downloadVideo = DownloadVideoObject(
                videoId,
                videoCode,
                courseId,
                courseNameEn,
                courseNameMm,
                trainerName,
                trainerNameMm,
                imageUrl,
                lecture.name!!,
                lecture.name_mm!!,
                filePath,
                lecture.isPreview==1.0,
                getDuration(lecture.duration!!),
                isCertificateCourse, currentDateTime
            )
            downloadVideoViewModel.insert(downloadVideo)
            // Appends to the list kept in Pref. Existing entries are kept as they are, and the
            // result is stored as a new list.
            val downloadVideos = Pref(this@LectureDetailActivity).downloadVideos

            var newDownloadVideos = mutableListOf<DownloadVideoObject>()
            if(downloadVideos!=null){
                newDownloadVideos.addAll(downloadVideos)
            }
            newDownloadVideos.add(downloadVideo)
            val toList = newDownloadVideos.toList()
            Pref(this@LectureDetailActivity).downloadVideos = toList
            isDownloadedVideo = true
            // Only video downloads are reported to the server. The audio path does not call this.
            sendDownloadVideoIntoServer()
            downloadVideoViewModel.cancelInsertAsyncTask()
        }

    }

    private fun insertDownloadedAudioIntoDb(urlPath:File, duration: Int){

        val downloadVideoViewModel = ViewModelProviders.of(
            this,
            DownloadVideoViewModelFactory(this.application)
        )
            .get(DownloadVideoViewModel::class.java)

        // Nothing is recorded unless the given file exists.
        if(urlPath.exists()){
            val filePath = urlPath.absolutePath
            val videoCode = Pref(this@LectureDetailActivity).userCode
            val calendar = Calendar.getInstance()
            val currentDateTime =  Converters().fromTimestamp(calendar.timeInMillis)
            val videoId =  "audio_${lecture.id!!.toLong()}"

            // Audio takes its duration from the caller rather than from lecture.duration.
            val downloadVideo = DownloadVideoObject(
                videoId,
                videoCode,
                courseId,
                courseNameEn,
                courseNameMm,
                trainerName,
                trainerNameMm,
                imageUrl,
                lecture.name!!,
                lecture.name_mm!!,
                filePath,
                lecture.isPreview==1.0,
                getDuration(duration),
                isCertificateCourse, currentDateTime
            )
            downloadVideoViewModel.insert(downloadVideo)
            val downloadVideos = Pref(this@LectureDetailActivity).downloadVideos

            var newDownloadVideos = mutableListOf<DownloadVideoObject>()
            if(downloadVideos!=null){
                newDownloadVideos.addAll(downloadVideos)
            }
            newDownloadVideos.add(downloadVideo)
            val toList = newDownloadVideos.toList()
            Pref(this@LectureDetailActivity).downloadVideos = toList
            isDownloadedAudioFile = true
            downloadVideoViewModel.cancelInsertAsyncTask()

        }

    }


    private fun sendDownloadVideoIntoServer(){
        val jsonObject = JSONObject()
        jsonObject.put("video_id", lecture.id!!)
        // The server type is 2 for a certificate course and 1 otherwise.
        if(isCertificateCourse){
            jsonObject.put("type",2)
        }else{
            jsonObject.put("type",1)
        }
        val rBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString()
            )

        ELearningApi.create(this).sendDownloadedVideo(rBody, "Bearer $token").enqueue(object : Callback<RecentVideoPost> {
            override fun onResponse(call: Call<RecentVideoPost>, response: Response<RecentVideoPost>) {
                if (!response.isSuccessful) {
                    // 500 and 429 are only logged. Other error codes with a body go to
                    // checkTokenExpired.
                    if (response.raw().code() == 500) {
                        Log.d("Server response ", " is failed.")
                    } else if(response.raw().code() == 429){
                        Log.d("Server response ", " is failed.")

                    }
                    else {
                        if (response.errorBody() != null) {
                            // string() consumes the error body, so it is read once and passed on.
                            val errorRes = response.errorBody()!!.string()
                            checkTokenExpired(this@LectureDetailActivity, errorRes, response.code())
                        }
                    }
                    return
                }
            }

            override fun onFailure(call: Call<RecentVideoPost>, t: Throwable) {
                loadApiResponseFail(this@LectureDetailActivity, t)
            }

        })
    }



    private fun downloadVideoFile(videoUrl: String) {

        // With no network, a toast is shown and the method returns before any dialog appears or
        // the file type is set.
        if (!isNetworkAvailable(this)) {
            Toast.makeText(
                this,
                MmUtils(this).convert(
                    resources.getString(R.string.http_error_txt_mm),
                    resources.getString(R.string.http_error_txt)
                ),
                Toast.LENGTH_SHORT
            )
                .show()
            return
        }

        showProgressDialog()

        // Records which kind of file the running download is.
        downloadFileType = "video"
        if (download != null) {
            // An AsyncTask can run only once, so each download gets a new DownloadManager. The
            // percent label is reset to 0% only when the previous task has finished.
            if (download!!.status == AsyncTask.Status.FINISHED) {
                download = DownloadManager(this, this)
                download!!.execute(videoUrl, downloadedVideoFileName)
                percentTv.text = "0%"
            } else {
                download = DownloadManager(this, this)
                download!!.execute(videoUrl, downloadedVideoFileName)
            }
        }

    }

    /**
     * The folder listing is only logged. The result depends solely on the video file.
     */
    private fun isVideoFileExisted(): Boolean {
        val f1 = File(documentsFolder.absolutePath)
        if(f1.exists()){
            val files = f1.listFiles()
            Log.d("Downloaded Files::", files.toString())
        }
        val file = File(documentsFolder.absolutePath+File.separator+downloadedVideoFileName)
        return file.exists()
    }

    private fun isAudioFileExisted(): Boolean {
        val file = File(documentsFolder.absolutePath+File.separator+downloadedAudioFileName)
        return file.exists()
    }


    /**
     * Matches by lecture name and the stored path's extension, not by id. Any entry with the same
     * name and an .mp4 path counts.
     */
    private fun isDownloadedVideoFileExisted(): Boolean {
        var isExisted = false
        val downloadVideos = Pref(this).downloadVideos
        if(downloadVideos!=null){
            Log.d("VideoFile::", downloadVideos.toString())
            val size = downloadVideos.size
            for (i in 0 until size){
                if(downloadVideos[i].videoName==lecture.name!!){
                    if(downloadVideos[i].videoUrl.endsWith(".mp4")){
                        isExisted=true
                    }
                }
            }
        }
        return isExisted
    }


    private fun isDownloadAudioExist(): Boolean {
        var isExisted = false
        val downloadVideos = Pref(this).downloadVideos
        if(downloadVideos!=null){
            val size = downloadVideos.size
            for (i in 0  until size){
                if(downloadVideos[i].videoName==lecture.name!!){
                    if(downloadVideos[i].videoUrl.endsWith(".mp3")){
                        isExisted = true
                    }
                }
            }
        }
        return isExisted
    }

    /**
     * If several entries match, the last one in the list wins. Returns "" when none match.
     */
    private fun getDownloadedAudioFilePath():String{
        var filePath = ""
        val downloadVideos = Pref(this).downloadVideos
        if(downloadVideos!=null){
            val size = downloadVideos.size
            for (i in 0 until size){
                if(downloadVideos[i].videoName==lecture.name!!){
                    if(downloadVideos[i].videoUrl.endsWith(".mp3")){
                        filePath = downloadVideos[i].videoUrl
                    }
                }
            }

        }
        return filePath
    }

    override fun onResume() {
        super.onResume()
        videoBtn.isEnabled = true
        // The audio button is re-enabled only while the audio player is hidden.
        if(audioPlayerView.visibility==View.GONE){
            audioBtn.isEnabled = true
        }

        // audioUrl may not be set yet when there is no audio for this lecture
        if(this::audioUrl.isInitialized && audioUrl!="")
        initializePlayer()
    }

    /**
     * The player is released here and rebuilt in onResume when an audio URL is set.
     */
    override fun onPause() {
        super.onPause()
        releasePlayer()
    }
}
