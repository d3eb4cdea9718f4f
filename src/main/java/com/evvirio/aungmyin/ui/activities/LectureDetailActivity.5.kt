package com.evvirio.aungmyin.ui.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.DownloadManager
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.Lecture
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import java.io.File
import java.util.concurrent.TimeUnit

// This file shows part 5 of 8 of the LectureDetailActivity class. This part holds the code that
// plays lecture audio and video, downloads and opens the lecture PDF, and handles permissions.
// Members used here but declared in other parts:
//   private fun changeOpenFileIcon()
//   private fun displayPDF(fileName: String)
//   private fun openFile()
//   private fun showProgressDialog()
//   audioUrl: String
//   lectureTitle: String
class LectureDetailActivity : AppCompatActivity(), Player.EventListener, DownloadManager.ProgressChange {
    lateinit var lecture: Lecture
    private var courseId: Long = 1
    var isCertificateCourse = false
    var audioPlayer: ExoPlayer? = null
    lateinit var audioPlayerView: PlayerView
    lateinit var dataSourceFactory: DefaultDataSourceFactory
    private lateinit var audioBtn: Button
    private lateinit var pdfBtn: Button
    private lateinit var lectureTitleTv: TextView

    private lateinit var mediaDataSource: ExtractorMediaSource

    private lateinit var documentsFolder: File
    private var pdfFilePath = ""
    private var pdfFileName = ""
    private lateinit var percentTv:TextView
    private var download: DownloadManager? = null

    private var fileExtension = ""

    private var isPDFExist: Boolean = false

    private var downloadFileType = ""

    private var downloadedVideoFileName = ""
    private lateinit var downloadVideoPath: File

    internal fun playDownloadedVideo() {
        // The folder is resolved from downloadVideoPath, and the file is looked up by the title
        // shown on screen plus ".mp4", so the saved video must carry exactly that name.
        val filePath = Environment.getExternalStoragePublicDirectory(downloadVideoPath.absolutePath)
        val videoFile = File(filePath, "${lectureTitleTv.text}.mp4")
        val videoPlayIntent = Intent(
            this,
            VideoPlayActivity::class.java
        )
        videoPlayIntent.putExtra("video_url", videoFile.absolutePath)
        // Throws if the lecture has no id; the same holds in playVideoFromServer.
        videoPlayIntent.putExtra("video_id", lecture.id!!)
        videoPlayIntent.putExtra("video_title", lectureTitleTv.text.toString())
        videoPlayIntent.putExtra("course_id", courseId)
        videoPlayIntent.putExtra("is_certificate_course", isCertificateCourse)
        videoPlayIntent.putExtra("download_video_name", downloadedVideoFileName)
        startActivity(videoPlayIntent)
    }

    internal fun playVideoFromServer(videoUrl: String){
        val videoPlayIntent = Intent(
            this,
            VideoPlayActivity::class.java
        )
        videoPlayIntent.putExtra("video_url", videoUrl)
        videoPlayIntent.putExtra("video_id", lecture.id!!)
        videoPlayIntent.putExtra("section_id", lecture.sectionId)
        // This is put as a CharSequence, not a String as in playDownloadedVideo, so the reader
        // must fetch it through the CharSequence getter.
        videoPlayIntent.putExtra("video_title", lectureTitleTv.text)
        videoPlayIntent.putExtra("course_id", courseId)
        videoPlayIntent.putExtra("is_certificate_course", isCertificateCourse)

        startActivity(videoPlayIntent)
    }

    /**
     * Missing files are skipped; the result of delete() is only visible in the "After" log line.
     */
    private fun deletePdfFile(){
        val deleteFile =
            File("${documentsFolder.absolutePath}${File.separator}${pdfFileName}")
        Log.d("Before FileExist::", deleteFile.exists().toString())
        if (deleteFile.exists()) {
            deleteFile.delete()
        }
        Log.d("After FileExist::", deleteFile.exists().toString())
    }

    private var playWhenReady = false

    private val REQUEST_AUDIO_FULL_SCREEN: Int

    fun getREQUEST_AUDIO_FULL_SCREEN(): Int {
        return REQUEST_AUDIO_FULL_SCREEN
    }

    /**
     * An empty URL does nothing, and no network only shows a toast, leaving the player view and
     * button untouched.
     */
    private fun playAudioFromUrl(audioUrl: String) {
        if (audioUrl.isNotEmpty()) {
            if (!isNetworkAvailable(this)) {
                val mmUtils = MmUtils(this)
                val mm = resources.getString(R.string.http_error_txt_mm)
                val en = resources.getString(R.string.http_error_txt)

                Toast.makeText(this, mmUtils.convert(mm, en), Toast.LENGTH_SHORT).show()
            } else {
                audioPlayerView.visibility = View.VISIBLE
                // The audio button stays disabled once a source is prepared, so the same lecture
                // audio is not prepared twice.
                audioBtn.isEnabled = false
                audioBtn.setBackgroundResource(R.drawable.lecture_detail_btn_style)
                mediaDataSource =
                    ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(audioUrl))


                // audioPlayer must be created before this runs, or the !! throws.
                audioPlayer!!.prepare(mediaDataSource)
                // The field defaults to false, so server audio is prepared but waits for the user,
                // while device audio below starts at once.
                audioPlayer!!.playWhenReady = playWhenReady

                audioPlayerView.player = audioPlayer

                // Returning true consumes every touch, so the inline player's own controls never
                // receive events; any press hands playback over to the full-screen activity.
                audioPlayerView.setOnTouchListener { _, p1 ->
                    if (p1 != null) {
                        if (p1.action == MotionEvent.ACTION_DOWN) {


                            // Playback is stopped only when it was set to play.
                            if (audioPlayer!!.playWhenReady) {
                                audioPlayer!!.stop()
                            }
                            audioPlayerView.visibility = View.GONE


                            val audioPlayIntent = Intent(
                                this,
                                AudioPlayActivity::class.java
                            )
                            audioPlayIntent.putExtra("audio_url", audioUrl)
                            audioPlayIntent.putExtra("audio_title", lectureTitle)
                            // The position lets the full-screen player resume where the inline one
                            // was.
                            audioPlayIntent.putExtra("current_position", audioPlayer!!.currentPosition)

                            // Only this path asks for a result under REQUEST_AUDIO_FULL_SCREEN;
                            // device audio opens the same screen without one.
                            startActivityForResult(audioPlayIntent, REQUEST_AUDIO_FULL_SCREEN)
                        }
                    }
                    true
                }
            }


        }
    }

    fun playAudioFromDevice(urlPath: String){
        audioPlayerView.visibility = View.VISIBLE
        audioBtn.isEnabled = false
        audioBtn.setBackgroundResource(R.drawable.lecture_detail_btn_style)
        mediaDataSource =
            ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(urlPath))


        audioPlayer!!.prepare(mediaDataSource)
        audioPlayer!!.playWhenReady = true

        audioPlayerView.player = audioPlayer

        audioPlayerView.setOnTouchListener { _, p1 ->
            if (p1 != null) {
                if (p1.action == MotionEvent.ACTION_DOWN) {


                    if (audioPlayer!!.playWhenReady) {
                        audioPlayer!!.stop()
                    }
                    audioPlayerView.visibility = View.GONE

                    val audioPlayIntent = Intent(
                        this,
                        AudioPlayActivity::class.java
                    )
                    audioPlayIntent.putExtra("audio_url", audioUrl)
                    audioPlayIntent.putExtra("audio_title", lectureTitle)
                    audioPlayIntent.putExtra("current_position", audioPlayer!!.currentPosition)

                    startActivity(audioPlayIntent)
                }
            }
            true
        }
    }

    private val requestCodePermission: Int
    private lateinit var mPermission: String

    /**
     * Runtime permission exists only from API 23 (M); older devices go straight to download or
     * open, without the button text and icon update.
     */
    private fun getPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(mPermission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(mPermission), requestCodePermission)
            } else {
                if (!isPDFExist) {
                    downloadFileType = "pdf"
                    downloadPdfFile()
                } else {

                    pdfBtn.text = ("Open $fileExtension file")
                    changeOpenFileIcon()
                    if (fileExtension == ".pdf") {
                        displayPDF(pdfFileName)
                    } else {
                        openFile()
                    }

                }
            }
        } else {
            if (!isPDFExist) {
                downloadFileType = "pdf"
                downloadPdfFile()
            } else {
                if (fileExtension == ".pdf") {
                    displayPDF(pdfFileName)
                } else {
                    openFile()
                }
            }
        }
    }

    /**
     * With no network a toast is shown and nothing else happens.
     */
    private fun downloadPdfFile() {
        if (!isNetworkAvailable(this)) {
            val mmUtils = MmUtils(this)
            val mm = resources.getString(R.string.http_error_txt_mm)
            val en = resources.getString(R.string.http_error_txt)

            Toast.makeText(this, mmUtils.convert(mm, en), Toast.LENGTH_SHORT).show()
        } else {
            showProgressDialog()
            // An AsyncTask runs at most once, so a FINISHED one is replaced by a new instance and
            // the percentage is reset; any other status is executed as it is.
            if(this.download!=null){
                val status = this.download?.status
                if (status == AsyncTask.Status.FINISHED) {
                    this@LectureDetailActivity.download =  DownloadManager(this,this@LectureDetailActivity)
                    percentTv.text = "0%"
                    executePdfDownloading()

                } else {
                    executePdfDownloading()
                }
            }

        }
    }

    private fun executePdfDownloading(){
        downloadFileType = "pdf"
        // The arguments go in order: remote path, then local file name.
        download?.execute(pdfFilePath, pdfFileName)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.e("Req Code", "" + requestCode)
        if (requestCode == requestCodePermission) {
            // Only one permission is requested, so exactly one result is expected; an empty array,
            // as after a cancelled dialog, falls through to the toast.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!isPDFExist) {
                    showProgressDialog()
                    downloadFileType = "pdf"
                    // The existing task is executed here without the status check done in
                    // downloadPdfFile.
                    download?.execute(pdfFilePath, pdfFileName)
                } else {
                    if (fileExtension == ".pdf") {
                        displayPDF(pdfFileName)
                    } else {

                        openFile()
                    }

                }
            } else {
                Toast.makeText(this, "Please make sure to grant permission.", Toast.LENGTH_LONG)
                    .show()
            }
        }
    }

    /**
     * Enabled, clickable and focusable are switched together so the button ignores both touch and
     * key input.
     */
    private fun removeDownloadPermission() {
        pdfBtn.isEnabled = false
        pdfBtn.isClickable = false
        pdfBtn.isFocusable = false

        Toast.makeText(this, "You have no download permission.", Toast.LENGTH_LONG)
            .show()
    }

    private fun addDownLoadPermission() {
        pdfBtn.isEnabled = true
        pdfBtn.isClickable = true
        pdfBtn.isFocusable = true
    }



    /**
     * Turns seconds into "mm:ss min" and drops whole hours, e.g. 3725 s gives 3,725,000 ms, 62 −
     * 60 = 2 min and 3725 − 3720 = 5 s, so "02:05 min".
     */
    private fun getDuration(duration: Int): String {
        // Widening before the multiply keeps inputs above 2,147,483 seconds from overflowing Int.
        val mSec = duration.toLong() * 1000

        val time = String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(mSec) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mSec)),
            TimeUnit.MILLISECONDS.toSeconds(mSec) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mSec))
        )
        return "$time min"
    }

    private fun isFileExist(fileName: String): Boolean {
        val mFile = File("${documentsFolder.absolutePath}${File.separator}$fileName")
        return mFile.exists()
    }

}
