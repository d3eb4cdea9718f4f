package com.evvirio.aungmyin.ui.activities

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.DownloadManager
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.getOkText
import com.evvirio.aungmyin.utils.getOpenText
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewobjects.DownloadVideoUrl
import com.evvirio.aungmyin.viewobjects.Lecture
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LectureDetailActivity : AppCompatActivity(), DownloadManager.ProgressChange,
    Player.EventListener {

    private var download: DownloadManager? = null
    private var pdfFileName = ""
    private var isPDFExist: Boolean = false
    private var fileExtension = ""
    private var downloadFileType = ""
    private lateinit var documentsFolder: File
    private lateinit var otherFile: File
    private lateinit var percentTv: TextView
    private lateinit var progressTv: TextView
    private lateinit var fileSizeTv: TextView
    private lateinit var downloadPb: ProgressBar
    private var downloadedAudioFileName = ""

    override fun downloadStart() {
        initProgress()
    }

    /**
     * Expects at least two values, the percent and the bytes received so far; fewer throws
     * IndexOutOfBoundsException.
     */
    override fun changeProgress(vararg values: Int) {
        downloadPb.progress = values[0]
        updatePdfDownloadProgress(values[0], values[1])
    }

    /**
     * The path is not used; completion only re-checks whether the file named by pdfFileName
     * exists.
     */
    override fun openInstallApk(path: String) {
        //check file exist or not
        isFileExist(pdfFileName)
    }

    override fun fileSize(size: Int) {
        fileSizeTv.text = bytes2String(size.toLong())
    }

    private fun initProgress() {
        downloadPb.max = 100
        downloadPb.progress = 0
    }

    private val mProgressPercentFormat: NumberFormat? = null
    private val mProgressNumberFormat = ""


    private fun displayPDF(fileName: String) {
        val file = File(documentsFolder.absolutePath + File.separator + fileName)

        if (file.exists()) {
            val intent = Intent(this, PdfViewerActivity::class.java)
            intent.putExtra("filepath", file.absolutePath)
            startActivity(intent)
        } else {
            Toast.makeText(this, "File path is incorrect.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Expects progress from 0 to downloadPb.max (100) and currentFileSize as the bytes received so
     * far.
     */
    private fun updatePdfDownloadProgress(progress: Int, currentFileSize: Int) {
        val max: Int = downloadPb.max
        if (progress == max) {
            val okText = if (downloadFileType =="pdf") {
                getOpenText(applicationContext)
            } else {
                getOkText(applicationContext)
            }
            // The completion dialog appears only while the progress dialog is up; hiding it makes
            // isShowing false, so a second report of 100 opens no second dialog.
            if (dialog.isShowing) {
                dialog.hide()
                val builder = AlertDialog.Builder(this).setCancelable(false)
                builder.setMessage(
                    MmUtils(this).convert(
                        getString(R.string.download_complete_text_mm),
                        getString(R.string.download_complete_text)
                    )
                ).setPositiveButton(okText) { di, which ->
                    if (downloadFileType == "pdf") {
                        val file =
                            File(documentsFolder.absolutePath + File.separator + pdfFileName)
                        if (file.exists()) {
                            // fileExtension keeps its leading dot, so the label reads like "Open
                            // .pdf file".
                            pdfBtn.text = "Open " + fileExtension + " file"
                            if (fileExtension == ".pdf") {
                                val intent = Intent(
                                    this@LectureDetailActivity,
                                    PdfViewerActivity::class.java
                                )
                                intent.putExtra("filepath", file.absolutePath)
                                startActivity(intent)
                            } else {
                                openFile()
                            }
                            changeOpenFileIcon()
                            isPDFExist = true
                        } else {
                            Toast.makeText(
                                this@LectureDetailActivity,
                                "File path is incorrect.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else if (downloadFileType == "audio") {
                        //audio
                        val file =
                            File(documentsFolder.absolutePath + File.separator + downloadedAudioFileName)
                        // A lecture with no audio duration is stored with 0.
                        val duration = lecture.audioDuration ?: 0
                        insertDownloadedAudioIntoDb(file, duration)
                        if (isAudioFileExisted()) {
                            downloadAudioBtn.visibility = View.GONE
                        }
                    } else if (downloadFileType == "video") {
                        //video
                        insertDownloadedVideoIntoDb()
                        if (isVideoFileExisted()) {
                            downloadVideoBtn.visibility = View.GONE
                            lectureDetailPb.visibility = View.GONE
                        }
                    }
                    cancelAsyncTask()
                }.show()
            }
        }
        if (mProgressPercentFormat != null) {
            val progressPercent: Double = progress.toDouble() / max.toDouble()
            val tempProgressStr: CharSequence = mProgressPercentFormat.format(progressPercent)
            val progressStr = SpannableString(tempProgressStr)
                progressStr.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    progressStr.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            percentTv.text = progressStr
        }
        // The byte counts are shown only when the total length is known, that is, not 0.
        if (download?.lengthOfFile != 0) {
            progressTv.text =
                String.format(mProgressNumberFormat, bytes2String(currentFileSize.toLong()))
            fileSizeTv.text = bytes2String(download?.lengthOfFile!!.toLong())
        }
    }

    private fun openFile() {
        otherFile.let {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                val intent = Intent(Intent.ACTION_VIEW)
                // This authority must match the provider declared in the manifest, or
                // getUriForFile throws IllegalArgumentException.
                val uri = FileProvider.getUriForFile(this,"com.evvirio.aungmyin.fileprovider", it)
                intent.data = uri
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                startActivity(Intent.createChooser(intent, "Choose an application to open with:"))
            }
            else{
                var fileUri: Uri = Uri.fromFile(otherFile)
                val intent = Intent(Intent.ACTION_VIEW)
                val  mimeMap = MimeTypeMap.getSingleton()
                // When no MIME type is found, Office extensions get a fixed type; any other
                // extension leaves the intent without one.
                var fileType = mimeMap.getMimeTypeFromExtension(fileExtension)
                Log.d("Type:::",fileType.toString())
                if (fileType != null){
                    intent.setDataAndType(fileUri, fileType)
                }else{
                    if(fileExtension == ".doc" || fileExtension == ".docx"){
                        intent.setDataAndType(fileUri,"application/msword")
                    }else if(fileExtension == ".ppt" || fileExtension == ".pptx"){
                        intent.setDataAndType(fileUri,"application/vnd.ms-powerpoint")
                    }else if(fileExtension == ".xls" || fileExtension == ".xlsx"){
                        intent.setDataAndType(fileUri,"application/vnd.ms-excel")
                    }
                }
                // Below API 24 no Uri grant is needed, so only the new-task flag is set.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

        }

    }

    /**
     * Uses binary steps of 1024 and at most two decimals, e.g. 1536 gives "1.5 KB" and 5242880
     * gives "5 MB". Grouping follows the default locale.
     */
    private fun bytes2String(sizeInBytes: Long): String {
        val nf: NumberFormat = DecimalFormat()
        val kb = 1024.toDouble()
        val mb = kb * kb
        val gb = kb * mb
        val tb = kb * gb
        nf.maximumFractionDigits = 2
        return try {
            if (sizeInBytes < kb) nf.format(sizeInBytes) + " Byte(s)" else if (sizeInBytes < mb) nf.format(
                sizeInBytes / kb
            ) + " KB" else if (sizeInBytes < gb) nf.format(sizeInBytes / mb) + " MB" else if (sizeInBytes < tb) nf.format(
                sizeInBytes / gb
            ) + " GB" else nf.format(sizeInBytes / tb) + " TB"
        } catch (e: java.lang.Exception) {
            // If formatting throws, the raw byte count is shown.
            sizeInBytes.toString() + " Byte(s)"
        }
    }

    lateinit var view: View
    private lateinit var dialog: AlertDialog
    lateinit var builder: AlertDialog.Builder

    private fun showProgressDialog() {
        builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        // A view can have only one parent, so it is detached from any earlier dialog before reuse;
        // otherwise setView would fail with IllegalStateException.
        if (this.view.parent != null) {
            val viewGroup = view.parent as ViewGroup
            viewGroup.removeView(view)
        }
        builder.setView(view)
        dialog = builder.create()
        try {
            dialog.show()
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        }
        // The size is set after show() so that it overrides the dialog's own layout. Width and
        // height wrap the content.
        if (dialog.window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window?.attributes)
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.window?.attributes = layoutParams
        }
    }

    lateinit var token: String
    var isCertificateCourse = false
    /**
     * Expects download to be set by now; a null value throws here. The task is cancelled so it
     * stops reporting to views of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!download!!.isCancelled) {
            download!!.cancel(true)
        }
    }

    fun getDownloadUrl() {

        // Certificate courses fetch the link from the purchase endpoint and the rest from the
        // plain one; both send the token as a Bearer header.
        var buyCourseDownloadVideoUrl = if (isCertificateCourse) {
            ELearningApi.create(this).getBuyCourseDownloadVideoUrl(
                lecture.id.toString(),
                "Bearer $token"
            )
        } else {
            ELearningApi.create(this).getDownloadVideoUrl(
                lecture.id.toString(),
                "Bearer $token"
            )
        }
        buyCourseDownloadVideoUrl.enqueue(object : retrofit2.Callback<DownloadVideoUrl> {
            override fun onFailure(call: Call<DownloadVideoUrl>, t: Throwable) {

                loadApiResponseFail(this@LectureDetailActivity,t)
            }

            override fun onResponse(
                call: Call<DownloadVideoUrl>,
                response: Response<DownloadVideoUrl>
            ) {
                if (response.isSuccessful) {
                    // A successful response with an empty body is ignored without any message.
                    if (response.body() != null) {
                        val result = response.body()
                        if (result?.videoUrl != null) {
                            downloadVideoFile(result.videoUrl)
                        }else{
                            Toast.makeText(this@LectureDetailActivity,"Sorry!This video does not exit.It cannot download.",
                                Toast.LENGTH_SHORT).show()
                        }

                    }
                } else {
                    // A 500 is only logged. Other errors with a body go to checkTokenExpired;
                    // errors without one hide the progress bar.
                    if (response.raw().code() == 500) {
                        Log.d("Server response::", "failed")
                    } else {
                        if (response.errorBody() != null) {
                            var body = response.errorBody()!!.string()
                            checkTokenExpired(this@LectureDetailActivity, body, response.code())
                        } else {
                            lectureDetailPb.visibility = View.GONE
                            Log.d("Error code", response.raw().code().toString())
                        }
                    }
                }
            }
        })
    }

    private val REQUEST_AUDIO_FULL_SCREEN = 0
    lateinit var audioPlayerView: PlayerView

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The player view is shown again only when the full-screen audio screen returns RESULT_OK.
        if (requestCode == REQUEST_AUDIO_FULL_SCREEN && resultCode == RESULT_OK) {
            audioPlayerView.visibility = View.VISIBLE
        }
    }
    lateinit var lecture: Lecture
}
