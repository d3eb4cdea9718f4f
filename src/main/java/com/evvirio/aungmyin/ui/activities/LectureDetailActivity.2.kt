package com.evvirio.aungmyin.ui.activities

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.services.AudioExoPlayerService
import com.evvirio.aungmyin.ui.plan.PackageActivity
import com.evvirio.aungmyin.utils.DownloadManager
import com.evvirio.aungmyin.utils.Global
import com.evvirio.aungmyin.utils.avoidDoubleClicks
import com.evvirio.aungmyin.viewobjects.Audio
import com.evvirio.aungmyin.viewobjects.Lecture
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import java.io.File

class LectureDetailActivity : AppCompatActivity(), DownloadManager.ProgressChange, Player.EventListener {


    private lateinit var imageUrl: String
    private lateinit var courseName: String

    private lateinit var courseNameMm: String
    private lateinit var courseNameEn: String
    private var courseType: Int? = null
    private var courseId: Long = 1
    private var purchaseCourse: Int? = null

    private var isPDFExist: Boolean = false
    private var pdfFilePath: String = ""
    private var pdfFileName: String = ""
    private var fileExtension = ""
    private var isDownloadedAudioFile: Boolean = false
    private var downloadedAudioFileName = ""


    private lateinit var lectureTitle: String
    lateinit var videoBtn: Button
    private lateinit var audioBtn: Button
    lateinit var downloadVideoBtn: ImageView
    private lateinit var downloadAudioBtn: ImageView
    private lateinit var pdfBtn: Button
    lateinit var lecture: Lecture
    private lateinit var lectures: ArrayList<Lecture>
    private lateinit var trainerName: String
    private lateinit var trainerNameMm: String
    private lateinit var documentsFolder: File
    private lateinit var otherFile: File
    private lateinit var categoryNameMm: String
    private lateinit var categoryNameEn: String

    lateinit var mIntent: Intent

    var audioExoPlayerService : AudioExoPlayerService? = null

    var audioUrl : String? = null

    var audioPlayer : ExoPlayer? = null

    var isCertificateCourse  : Boolean = false

    lateinit var view : View

    private lateinit var mUrl : String


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_lecture_detail)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Must run before setupAudioService, which reads lateinit fields such as downloadAudioBtn,
        // lectureTitle and trainerName that would otherwise throw.
        initializeComponents()

        setupAudioService()

        // These stay empty for the rest of setup and are only reassigned at the end of onCreate,
        // so nothing in between sees a previous lecture's ids.
        Global.courseId = ""
        Global.sessionId = ""
        Global.lectureId = ""
        Global.certificateCourse = false




        videoBtn.setOnClickListener ( OnVideoButtonClickListener(this)  )



        audioBtn.setOnClickListener (object : View.OnClickListener{
            override fun onClick(view: View?) {

                avoidDoubleClicks(audioBtn)

                // A downloaded file takes precedence. The streaming service is stopped first so
                // only one source plays.
                if(isDownloadedAudioFile){
                    audioExoPlayerService!!.stopSelf()
                    audioPlayerView.visibility = View.GONE
                    playAudioFromDevice(File(documentsFolder.absolutePath+File.separator+downloadedAudioFileName).absolutePath)
                }else{
                    // A null and an empty audio path are treated alike, and both hide the button.
                    when (lecture.audioPath) {
                        null -> {
                            audioBtn.visibility = View.GONE
                        }
                        "" -> {
                            audioBtn.visibility = View.GONE
                        }
                        else -> {
                            initialPlayer()
                        }
                    }
                }

            }

        })

        downloadVideoBtn.setOnClickListener( OnDownloadVideoClickListener(this) )


        downloadAudioBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                getPermissionForAudio()
            }
        })

        pdfFilePath = (lecture.pdfPath).toString()

        // The extension keeps its leading dot, so "notes/a.pdf" gives ".pdf". Without a dot it
        // stays empty.
        if (pdfFilePath.contains(".")) {

            val index = pdfFilePath.lastIndexOf(".")
            val strings = pdfFilePath.substring(index)
            fileExtension = strings

        }

        // The local copy is looked up by lecture title, so "Intro" with ".pdf" gives "Intro.pdf"
        // in documentsFolder.
        pdfFileName = "$lectureTitle$fileExtension"

        otherFile = File(documentsFolder.absolutePath + File.separator + pdfFileName)

        // This decides whether the button opens the file or offers a download.
        isPDFExist = isFileExist(pdfFileName)

        if (isPDFExist) {

            pdfBtn.text = "Open $fileExtension file"

            changeOpenFileIcon()

            // Only ".pdf" is shown in the app. Every other extension goes through openFile.
            if (fileExtension == ".pdf") {

                pdfBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {

                        // Audio is stopped before any document opens, so playback does not
                        // continue behind it.
                        if(audioPlayer!!.playWhenReady){
                            audioPlayer!!.stop()
                            audioPlayerView.visibility = View.GONE
                        }

                        displayPDF(pdfFileName)

                        avoidDoubleClicks(pdfBtn)
                    }
                })


            } else {

                pdfBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {

                        if(audioPlayer!!.playWhenReady){
                            audioPlayer!!.stop()
                            audioPlayerView.visibility = View.GONE
                        }

                        avoidDoubleClicks(pdfBtn)


                        openFile()
                    }
                })



            }


        }else{
            pdfBtn.text = "Download $fileExtension"

            // Only the stored value "no" disables downloading. A missing key reads as "" and
            // leaves it enabled.
            var storagePermission = getSharedPreferences("data", Context.MODE_PRIVATE).getString("storage_permission", "")

            // Storage permission was refused earlier, so downloading is disabled
            if(storagePermission == "no") {
                removeDownloadPermission()
            }
            else{
                addDownLoadPermission()

                pdfBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {

                        if(audioPlayer!!.playWhenReady){
                            audioPlayer!!.stop()
                            audioPlayerView.visibility = View.GONE
                        }

                        // An empty path opens PackageActivity instead of starting a download.
                        when(pdfFilePath){
                            ""->{
                                val intent = Intent(this@LectureDetailActivity,PackageActivity::class.java)
                                startActivity(intent)
                            }
                            else->{
                                getPermission()
                                avoidDoubleClicks(pdfBtn)
                            }
                        }
                    }
                })
            }
        }

        // The globals are set only after the listeners and next lectures are in place.
        setNextLectures(courseId.toString())

        Global.courseId = courseId.toString()
        Global.sessionId = lecture.sectionId.toString()
        Global.lectureId = lecture.id.toString()
        Global.certificateCourse = isCertificateCourse

    }

    private fun changeOpenFileIcon() {

        val img = ContextCompat.getDrawable(this, R.drawable.ic_file_open)
        // setCompoundDrawables draws with the drawable's current bounds, so without this the icon
        // would have zero size.
        img?.setBounds(0, 0, img.intrinsicWidth, img.intrinsicHeight)
        pdfBtn.compoundDrawablePadding = 4
        pdfBtn.setCompoundDrawables(img, null, null, null)

    }

    internal fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // This matches by class name. On Android 8.0 and later the list holds only the app's own
        // services.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }


    // Starts the audio service, preferring the downloaded file over the stream URL
    private fun setupAudioService(){

        // The downloaded file is used only when the download button is hidden and the file exists.
        // Otherwise the stream URL is used, and with neither the service starts with an empty URL.
        mUrl = when {
            downloadAudioBtn.visibility == View.GONE && isAudioFileExisted() -> getDownloadedAudioFilePath()
            audioUrl != null  -> audioUrl!!
            else -> ""
        }

        mIntent = Intent(this, AudioExoPlayerService::class.java)
        var audioModel = Audio(lectureTitle,mUrl,getMmUtils().convert(trainerNameMm,trainerName))
        mIntent.putExtra("audio",audioModel)

        mIntent.putExtra("lectures",lecture)
        mIntent.putExtra("course_name",courseName)
        mIntent.putExtra("course_type",courseType)
        mIntent.putExtra("next_lectures",lectures)
        mIntent.putExtra("course_id",courseId)
        mIntent.putExtra("purchase_course",purchaseCourse)
        mIntent.putExtra("is_certificate_course",isCertificateCourse)
        mIntent.putExtra("course_name_en",courseNameEn)
        mIntent.putExtra("course_name_mm",courseNameMm)
        mIntent.putExtra("category_name",categoryNameEn)
        mIntent.putExtra("category_name_mm",categoryNameMm)
        mIntent.putExtra("trainer_name",trainerName)
        mIntent.putExtra("trainer_name_mm",trainerNameMm)
        mIntent.putExtra("image_url",imageUrl)

        startService(mIntent)

    }

}
