/*
 * Shows a certificate image loaded from a URL passed in the launching intent, optional result
 * text, and a button that saves the image into the public Downloads folder. onCreate reads the
 * extras, builds the target file name and hides the download button when that file already exists.
 * A click on download asks for storage-write permission, and once it is granted shows the
 * downloading overlay and calls doProcess. doProcess enqueues a DownloadManager request and polls
 * it on a background thread, posting UI changes back with runOnUiThread.
 * downloadCertificateFileName must be set before the existence check or the download runs, because
 * both build their path from it.
 */
package com.evvirio.aungmyin.ui.activities

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.avoidDoubleClicks
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import java.io.File

class CertificateDetailActivity : AppCompatActivity() {
    private lateinit var certificateResultText: TextView
    private lateinit var certificateImage: ImageView
    private lateinit var certificateDownload: ImageView
    private lateinit var certificateShare: TextView
    private val TAG = CertificateDetailActivity::class.java.simpleName
    /**
     * Stays 0 when the intent carries no id; the file name then ends in "_0" and the share click
     * does nothing.
     */
    private var certificateId = 0
    /**
     * An empty value means no URL was passed; then no image is loaded and neither the download nor
     * the share click listener is attached.
     */
    private var certificateImageUrl: String = ""
    private var result: String = ""
    /**
     * Built once in onCreate and shared by isDownloadedCertificateExist and doProcess, so the
     * checked path and the download destination name the same file.
     */
    private var downloadCertificateFileName: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certificate_detail)

        setSupportActionBar(findViewById(R.id.toolbar))
        // The window fills the screen width but is only as tall as its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        supportActionBar?.hide()
        certificateResultText = findViewById(R.id.tv_quiz_result)
        certificateImage = findViewById(R.id.iv_certificate)
        certificateDownload = findViewById(R.id.btn_download)
        certificateShare = findViewById(R.id.tv_share)
        val intent = intent
        // Each extra is read only when its key is present; if "certificate_url" or "result" is
        // present but holds no String, getStringExtra returns null and the !! throws.
        if (intent.extras != null) {
            if (getIntent().hasExtra("certificate_url")) {
                certificateImageUrl = getIntent().getStringExtra("certificate_url")!!
            }
            if (getIntent().hasExtra("certificate_id")) {
                certificateId = getIntent().getIntExtra("certificate_id", 0)
            }
            if (getIntent().hasExtra("result")) {
                result = getIntent().getStringExtra("result")!!
            }

        }
        // For example, a user code of U12 and a certificate id of 7 give "certificate_U12_7.jpg".
        downloadCertificateFileName = "certificate_" + Pref(this).userCode + "_" + certificateId + ".jpg"
        // A file already saved under this name hides the download button, so the same certificate
        // is not requested twice.
        if (isDownloadedCertificateExist()) {
            certificateDownload.visibility = View.GONE
        }
        // The result view is made visible only for a non-empty result; otherwise it keeps the
        // visibility set in the layout.
        if(result!=""){
            certificateResultText.visibility = View.VISIBLE
            certificateResultText.text = result
        }
        if (certificateImageUrl != "") {
            GlideApp.with(this).asBitmap().load(certificateImageUrl)
                .into(certificateImage)

            certificateDownload.setOnClickListener {
                avoidDoubleClicks(certificateDownload)
                downloadCertificate()
            }
            certificateShare.visibility = View.GONE
            certificateShare.setOnClickListener {
                // With no id (0) the click does nothing; otherwise a plain-text link ending in the
                // id is offered through a chooser.
                if (certificateId != 0) {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.putExtra(Intent.EXTRA_SUBJECT, certificateId)
                    intent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://www.course-portal.example/certificate_course/" + certificateId)
                    startActivity(Intent.createChooser(intent, "Share Link!"))
                }
            }
        }
    }

    /**
     * Checks Downloads/CourseApp/Certificates/<downloadCertificateFileName>, the same relative
     * location doProcess writes to.
     */
    private fun isDownloadedCertificateExist():Boolean{
        val root = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        )
        val dirPath = root.absolutePath + File.separator + "CourseApp/Certificates"
        val file = File(dirPath, downloadCertificateFileName)
        return file.exists()
    }

    /**
     * requestEach emits one Permission result for the single permission asked; a grant shows the
     * overlay and starts the download, while a denial leaves the screen unchanged.
     */
    private fun downloadCertificate() {
        RxPermissions(this)
            .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission) {
                    if (permission!!.granted!!) {
                        // The overlay goes up before the background work starts; the success,
                        // failure and exception paths in doProcess each take it down again.
                        findViewById<FrameLayout>(R.id.fl_downloading).visibility = View.VISIBLE
                        doProcess()
                    } else {
                        if (permission.shouldShowRequestPermissionRationale) {
                        }
                    }
                }
            }
            )
    }

    private fun doProcess() {
        // Runs off the main thread so that polling does not block the UI.
        Thread {
            try {
                // Relative to the public Downloads folder, matching the path checked in
                // isDownloadedCertificateExist. The system takes only a standard folder as the type.
                val folderPath = "CourseApp/Certificates"
                val request: DownloadManager.Request = DownloadManager.Request(Uri.parse(certificateImageUrl))
                request.setTitle("Certificate")
                request.setDescription("Downloading..")
                // set destination
                request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    folderPath + File.separator + downloadCertificateFileName
                )
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                // getting download service and enqueue file
                var allowedNetworkType = DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
                request.setAllowedNetworkTypes(allowedNetworkType)
                val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // The returned id is the only key used to find this download's row in the polling
                // query.
                var downloadId = manager.enqueue(request!!)
                val query: DownloadManager.Query = DownloadManager.Query()
                query.setFilterById(downloadId)
                // The status constants are separate bit flags, so OR-ing all five matches the row
                // whatever state it is in.
                query.setFilterByStatus(DownloadManager.STATUS_PAUSED
                        or DownloadManager.STATUS_PENDING
                        or DownloadManager.STATUS_RUNNING
                        or DownloadManager.STATUS_SUCCESSFUL
                        or DownloadManager.STATUS_FAILED)
                var isDownloading = true
                // Polls this download's row until it reports success or failure, or the activity is
                // destroyed. Success hides the overlay and shows a dialog whose OK closes the
                // activity. Failure hides the overlay and ends the loop with no message.
                while (isDownloading && !isDestroyed) {
                    val cursor: Cursor = manager.query(query)
                    // Before the row is visible the cursor is empty; the loop then just closes it
                    // and queries again.
                    if (cursor.moveToFirst()) {
                        val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            isDownloading = false
                            runOnUiThread {
                                // Rechecked on the UI thread because the activity may have
                                // finished between the post and its run, and a dialog must not be
                                // shown then.
                                if (!isFinishing && !isDestroyed) {
                                    findViewById<FrameLayout>(R.id.fl_downloading).visibility = View.GONE
                                    AlertDialog.Builder(this)
                                        .setCancelable(false)
                                        .setMessage("Successfully Downloaded!!")
                                        .setPositiveButton(
                                            "Ok",
                                            object : DialogInterface.OnClickListener {
                                                override fun onClick(dialog: DialogInterface, which: Int) {
                                                    finish()
                                                }
                                            }
                                        )
                                        .show()
                                }
                            }
                        }
                        // A failed download ends polling without any message to the user.
                        if (status == DownloadManager.STATUS_FAILED) {
                            isDownloading = false
                            runOnUiThread {
                                findViewById<FrameLayout>(R.id.fl_downloading).visibility = View.GONE
                            }
                            // Closed here because the break skips the close at the bottom of the
                            // loop.
                            cursor.close()
                            break
                        }
                    }
                    cursor.close()
                }

            } catch (e: Exception) {
                // Any exception from building or enqueuing the request, or from polling, is logged,
                // the overlay is hidden and a message is shown.
                DebuggingLog.logError(TAG + "Error CertificatePath::" + e.message)
                runOnUiThread {
                    findViewById<FrameLayout>(R.id.fl_downloading).visibility = View.GONE
                    Toast.makeText(this, "Download failed.", Toast.LENGTH_LONG).show()
                }
            }
        }.start()
    }

    private fun displayImage() {
        Environment.getDownloadCacheDirectory().absolutePath
        val dirPath = Environment.DIRECTORY_DOWNLOADS + File.separator + "CourseApp/Certificates"
        val file = File(dirPath, downloadCertificateFileName)

        if (file.exists()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.fromFile(file), "application/pdf")
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
            val newIntent = Intent.createChooser(intent, "Open File")
            try {
                startActivity(newIntent)
            } catch (e: ActivityNotFoundException) {
                // no app can open the file
            }
        } else {
            Toast.makeText(
                this, "File path is incorrect.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onResume() {
        super.onResume()
    }


    private fun hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
}
