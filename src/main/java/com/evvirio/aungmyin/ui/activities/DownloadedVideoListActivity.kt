/*
 * Lists one course's downloaded lessons and lets the user play or delete them. onCreate reads the
 * course from the "course_name" extra and attaches the adapter to the RecyclerView. It then
 * observes the view model's rows for that course, hiding the spinner and toggling the empty-state
 * text each time a list arrives. A click checks for a matching .mp4 or .mp3 in the app's
 * documents/data folder and opens the video or audio player based on the URL suffix. A confirmed
 * delete removes the file and the database row, and on back that change is returned to the caller
 * under "delete_change".
 */
package com.evvirio.aungmyin.ui.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.DownloadedVideoItemsAdapter
import com.evvirio.aungmyin.database.DownloadVideoViewModel
import com.evvirio.aungmyin.database.DownloadVideoViewModelFactory
import com.evvirio.aungmyin.database.OnDownloadedVideoClickListener
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.showAlert
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject
import com.evvirio.aungmyin.viewobjects.Lecture
import com.evvirio.aungmyin.viewobjects.UserProfile
import com.blankj.utilcode.util.ToastUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File

class DownloadedVideoListActivity : AppCompatActivity(), OnDownloadedVideoClickListener {

    private val TAG: String = DownloadedVideoListActivity::class.java.simpleName
    /**
     * Relative folder under filesDir that holds the downloads; documentsFolder and
     * deleteDownloadVideos both resolve it the same way.
     */
    private val document: String = "documents/data"
    /**
     * Stays empty unless the launching Intent carries "course_name", in which case the list query
     * runs with that course name.
     */
    private var courseName: String = ""
    private lateinit var documentsFolder: File
    /**
     * Set only after a confirmed delete, and returned to the caller by onBackPressed.
     */
    private var isDelete: Boolean = false
    private lateinit var preferenceHelper: Pref
    private lateinit var rvDownloadedVideoList: RecyclerView
    private lateinit var tvNoData: TextView
    private lateinit var pbDownload: ProgressBar
    private lateinit var downloadedVideoAdapter: DownloadedVideoItemsAdapter
    /**
     * Either extension is enough: a videoName of "Intro" passes if documents/data holds Intro.mp4
     * or Intro.mp3. The player is still chosen by the suffix of videoUrl, not by which file was
     * found.
     */
    override fun onVideoClicked(video: DownloadVideoObject) {
        if (isVideoFileExisted(video = video) || isAudioFileExisted(audio = video)) {
            //play offline video
            playVideoOrAudio(video = video)
        } else {
            ToastUtils.showLong("File does not exist.")
        }

    }

    private fun isVideoFileExisted(video: DownloadVideoObject): Boolean {
        val listFile = File(documentsFolder.absolutePath)

        if (listFile.exists()) {
            // Debug logging only; it does not affect the result.
            Log.d("Downloaded Files::", listFile.listFiles().toString())
        }

        // Builds folder + separator + videoName + ".mp4", for example
        // <filesDir>/documents/data/Intro.mp4.
        val fileName = "${documentsFolder.absolutePath}${File.separator}${video.videoName}.mp4"
        val file = File(fileName)
        return file.exists()
    }

    private fun isAudioFileExisted(audio: DownloadVideoObject): Boolean {
        val fileName = "${documentsFolder.absolutePath}${File.separator}${audio.videoName}.mp3"
        val file = File(fileName)

        return file.exists()
    }

    private fun checkCanPlayVideoOrAudio(video: DownloadVideoObject, dialog: AlertDialog) {
        // Sends the stored token as a Bearer value. Requests run on the io scheduler and callbacks
        // on the main thread, because onNext dismisses the dialog and starts activities.
        checkCanPlayVideoOrAudio("Bearer " + preferenceHelper.token, ELearningApi.create(this), dialog, video)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Lecture> {
                override fun onNext(t: Lecture) {
                    if (dialog.isShowing)
                        dialog.dismiss()
                    // This is the profile that the inner flatMap saved to preferences just before
                    // the lecture request. If it is null, nothing plays and no alert is shown.
                    val userProfile = preferenceHelper.userProfile
                    if (userProfile != null) {
                        // Users without an active package may only play previews or certificate courses
                        if ((userProfile.userPackage != 1 || userProfile.packageExpire == null)
                            && t.isPreview != 1.0 && !video.isCertificateCourse
                        ) {
                            // This branch is reached, for example, with userPackage 0 on a
                            // non-certificate lecture whose isPreview is 0.0. With userPackage 1
                            // and a non-null packageExpire, or with isPreview 1.0, the video plays
                            // instead.
                            val message = MmUtils(this@DownloadedVideoListActivity).convert(
                                resources.getString(R.string.unsubscribe_user),
                                resources.getString(R.string.unsubscribe_user_en)
                            )
                            val buttonText = MmUtils(this@DownloadedVideoListActivity).convert(
                                resources.getString(R.string.ok_text_mm),
                                resources.getString(R.string.ok_text)
                            )
                            showAlert(this@DownloadedVideoListActivity, message, buttonText)
                        } else {
                            playVideoOrAudio(video)
                        }
                    }
                }

                override fun onComplete() {}

                override fun onError(e: Throwable) {}

                override fun onSubscribe(d: Disposable) {}
            })
    }

    /**
     * Chains the profile request into the lecture-detail request, so the lecture is fetched only
     * after a profile arrives.
     */
    private fun checkCanPlayVideoOrAudio(token: String, api: ELearningApi, dialog: AlertDialog, video: DownloadVideoObject): Observable<Lecture>{
        return api.getUserProfileRx(token).flatMap(object : Function<UserProfile, Observable<Lecture>>{
            override fun apply(userProfile: UserProfile): Observable<Lecture>? {
                // Takes the piece after the first underscore: "video_42" gives "42". An id without
                // an underscore throws IndexOutOfBoundsException here.
                val lectureId = video.id.split('_')[1]
                val courseCertificate = video.isCertificateCourse
                if (!courseCertificate) {
                    // Stored before the lecture request so the subscriber's onNext reads the
                    // freshly fetched profile.
                    preferenceHelper.userProfile = userProfile
                    return api.getLectureDetailRx(token, lectureId)
                } else {
                    if (dialog.isShowing)
                        dialog.dismiss()
                    // Certificate courses skip the lecture lookup and start playback directly from
                    // inside the operator.
                    playVideoOrAudio(video)
                    return null
                }
            }
        })
    }

    /**
     * Chooses the player by the suffix of videoUrl. Any suffix other than .mp4 or .mp3 starts
     * nothing.
     */
    private fun playVideoOrAudio(video: DownloadVideoObject){
        if (video.videoUrl.endsWith(".mp4")) {
            val intent = Intent(this@DownloadedVideoListActivity, VideoPlayActivity::class.java)
            // Passes only the file name, matching the name that isVideoFileExisted checks inside
            // documents/data.
            intent.putExtra("download_video_name", "${video.videoName}.mp4")
            intent.putExtra("video_title", MmUtils(this@DownloadedVideoListActivity).convert(video.videoNameMm, video.videoName))
            // Strips "video_" and parses the rest, so "video_42" gives 42. Any other id shape
            // throws NumberFormatException.
            intent.putExtra("video_id", video.id.replace("video_", "").toInt())
            startActivity(intent)
        } else if (video.videoUrl.endsWith(".mp3")) {
            val intent = Intent(this@DownloadedVideoListActivity, AudioPlayActivity::class.java)
            val audioUrl = video.videoUrl
            // The audio player receives the stored URL rather than the local .mp3 path, and starts
            // from position 0.
            intent.putExtra("audio_url", audioUrl)
            intent.putExtra("audio_title", MmUtils(this@DownloadedVideoListActivity).convert(video.videoNameMm, video.videoName))
            intent.putExtra("current_position", 0L)
            startActivity(intent)
        }
    }

    override fun onVideoDeleted(video: DownloadVideoObject) {
        android.app.AlertDialog.Builder(this).setCancelable(false)
            .setMessage("Are you sure you want to delete this video?")
            .setNegativeButton("No", null)
            .setPositiveButton("Yes", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // Treats videoUrl as a file path to delete, then removes the database row
                    // through the view model.
                    deleteDownloadVideos(video = video.videoUrl)
                    // ViewModelProviders returns the activity-scoped instance, the same one
                    // setDataIntoDownloadVideosListView observes.
                    ViewModelProviders.of(
                        this@DownloadedVideoListActivity, DownloadVideoViewModelFactory(
                            application
                        )
                    ).get(DownloadVideoViewModel::class.java)
                        .deleteVideo(video)
                    isDelete = true
                }
            }).show()
    }

    private fun deleteDownloadVideos(video: String) {
        val folder = File(this.filesDir, document)
        if (folder.exists()) {
            DebuggingLog.logInfo("${TAG}Video Path::" + folder.listFiles().size.toString())
            // Logs every file name in the folder, for debugging only.
            for (i in 0 until folder.listFiles().size) {
                DebuggingLog.logInfo("${TAG}Video Path::" + folder.listFiles()[i].name)
            }
            val videoFile = File(video)
            // Deletes only if a file exists at that exact path; otherwise the activity is left as
            // it is.
            if (videoFile.exists()) {
                videoFile.delete()
                // Rebuilds the activity, which runs onCreate and the list query again.
                recreate()
            }
            DebuggingLog.logInfo("${TAG}Video Path::" + folder.listFiles().size.toString())
        }
    }

    /**
     * Views, the adapter and documentsFolder must all be set before
     * setDataIntoDownloadVideosListView, because its observer and the click handlers use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloaded_video_list)
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        preferenceHelper = Pref(this)
        rvDownloadedVideoList = findViewById(R.id.rv_downloaded_video) as RecyclerView
        tvNoData = findViewById(R.id.tv_no_data) as TextView
        pbDownload = findViewById(R.id.pb_downloaded_video) as ProgressBar
        downloadedVideoAdapter = DownloadedVideoItemsAdapter(this)
        documentsFolder = File(this.filesDir, document)
        val intent = intent

        if (intent.hasExtra("course_name")) {
            // The !! throws if the extra key is present but holds null.
            courseName = intent.getStringExtra("course_name")!!
            supportActionBar?.title = courseName
        }
        val layoutManager = LinearLayoutManager(this)
        rvDownloadedVideoList.layoutManager = layoutManager
        rvDownloadedVideoList.hasFixedSize()
        rvDownloadedVideoList.adapter = downloadedVideoAdapter
        setDataIntoDownloadVideosListView()
    }

    private fun setDataIntoDownloadVideosListView() {
        ViewModelProviders.of(
            this,
            DownloadVideoViewModelFactory(application)
        ).get(DownloadVideoViewModel::class.java)
            .getAllVideosByCourseName(courseName = this.courseName).observe(
                this,
                androidx.lifecycle.Observer<List<DownloadVideoObject>> { downloadVideoList ->
                    pbDownload.visibility = View.GONE
                    // Both branches submit the list, so a course emptied by deletion clears old
                    // rows and shows the no-data text. The !! throws if the emitted list is null.
                    if (downloadVideoList!!.isNotEmpty()) {
                        downloadedVideoAdapter.submitList(downloadVideoList)
                        DebuggingLog.logInfo(
                            "${TAG}DataSize::${downloadedVideoAdapter.itemCount}"
                        )
                        tvNoData.visibility = View.GONE
                    } else {
                        downloadedVideoAdapter.submitList(downloadVideoList)
                        tvNoData.visibility = View.VISIBLE
                    }
                }
            )
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            // Routes the toolbar Up arrow through onBackPressed, so Up also returns the
            // delete_change result.
            if (it.itemId == android.R.id.home) {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        DebuggingLog.logInfo("${TAG}IntentAction${intent.extras}")
        val intent = Intent()
        intent.putExtra("delete_change", isDelete)
        // setResult has to run before finish so that the caller receives delete_change.
        setResult(Activity.RESULT_OK, intent)
        finish()
        super.onBackPressed()
    }
}
