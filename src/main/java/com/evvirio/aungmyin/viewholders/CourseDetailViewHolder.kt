/*
 * Builds the rows of a course detail screen: an outer holder with a title and a nested list, and
 * an adapter that shows one Item as course text, trainer cards or lecture cards. ItemAdapter picks
 * a view type from the Item's subtype, onCreateViewHolder inflates the matching card, and
 * onBindViewHolder casts the holder back and fills it from data.list. Lecture rows open video,
 * audio or package screens, and they download PDFs with DownloadManager into the public Downloads
 * folder under an AungMyin subfolder, or open a file already there through a FileProvider. Audio
 * paths seen while binding are added to a list the caller owns. mContext is set only in
 * onCreateViewHolder, so every bind depends on a holder having been created first.
 */
package com.evvirio.aungmyin.viewholders

import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.adapters.CoursesDetailAdapter
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.activities.AudioPlayActivity
import com.evvirio.aungmyin.ui.activities.VideoPlayActivity
import com.evvirio.aungmyin.ui.plan.PackageActivity
import com.evvirio.aungmyin.utils.CourseTextItem
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.Item
import com.evvirio.aungmyin.utils.LectureItem
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.TrainerItem
import com.evvirio.aungmyin.utils.inflate
import com.evvirio.aungmyin.viewobjects.CourseText
import com.evvirio.aungmyin.viewobjects.Lecture
import com.evvirio.aungmyin.viewobjects.Trainer

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * Outer row that only looks up its title and its nested RecyclerView; it fills neither itself.
 */
class CourseDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The layout must contain listItemRecycler; assigning the lookup to a non-null type throws
     * when the holder is built if the view is missing.
     */
    val recycler: RecyclerView = itemView.findViewById(R.id.listItemRecycler)
    val title: TextView = itemView.findViewById(R.id.listItemTitle)


    /**
     * Header card holder; the !! makes a missing tv_txt fail when the holder is built, not later
     * during binding.
     */
    class TextOnlyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txt: TextView = itemView.findViewById<TextView>(R.id.tv_txt)!!
    }

    /**
     * Trainer card holder; the profile image view is not cached here and is looked up on each bind
     * instead.
     */
    class TrainerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val teacherName: TextView = itemView.findViewById<TextView>(R.id.tv_trainer_name)!!
        val teacherPosition: TextView = itemView.findViewById<TextView>(R.id.tv_trainer_position)!!
        val teacherAbout: TextView = itemView.findViewById<TextView>(R.id.tv_trainer_about)!!
    }

    class LectureViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val lectureName: TextView = itemView.findViewById<TextView>(R.id.tv_course_title)!!
        val lectureDuration: TextView = itemView.findViewById<TextView>(R.id.tv_course_duration)!!
        val videoPlay: TextView = itemView.findViewById<TextView>(R.id.tv_video_play)!!
        val audioPlay: TextView = itemView.findViewById<TextView>(R.id.tv_audio_play)!!
        val downloadPdf: TextView = itemView.findViewById<TextView>(R.id.tv_download_pdf)!!
        /**
         * Captures the layout's own label when the holder is built, so a recycled holder that
         * showed "Open PDF" can get its original text back when it is bound to a lecture whose
         * file is not downloaded.
         */
        val downloadPdfLabel: CharSequence = downloadPdf.text
    }


    /**
     * Adapter for a single Item whose list supplies the rows; audioUrls is changed in place while
     * binding, and courseId is passed on to the video player.
     */
    class ItemAdapter(val data: Item, private val audioUrls: ArrayList<String>, private val courseId: Int, private val activity: Activity) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Assigned in onCreateViewHolder; reading it before any holder has been created throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mContext: Context
        /**
         * Path relative to external storage, used as the download destination; it names the same
         * Download/AungMyin folder that isFileExist and displayPdf build as an absolute path.
         */
        val path = Environment.DIRECTORY_DOWNLOADS + File.separator + "AungMyin"

        /**
         * Each view type from getItemViewType maps to one card layout; any other value throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            mContext = parent.context
            return when (viewType) {
                CoursesDetailAdapter.HEADER -> {
                    val view = parent.inflate(R.layout.course_item_card)
                    TextOnlyViewHolder(view)
                }
                CoursesDetailAdapter.MIDDLE -> {
                    val view = parent.inflate(R.layout.teacher_item_card)
                    TrainerViewHolder(view)
                }
                CoursesDetailAdapter.FOOTER -> {
                    val view = parent.inflate(R.layout.lecture_item_card)
                    LectureViewHolder(view)
                }
                else -> {
                    throw IllegalArgumentException("Invalid View Type!")
                }
            }
        }

        /**
         * The row count comes from the Item itself, so each index from 0 to data.size minus 1 is
         * used as an index into data.list.
         */
        override fun getItemCount() = data.size


        /**
         * The view type depends only on the subtype of data, so each cast below matches the holder
         * that onCreateViewHolder made for that subtype.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (data) {

                is CourseTextItem -> {
                    (holder as TextOnlyViewHolder).txt.text = MmUtils(mContext)
                        .convert(
                            (data.list[0] as CourseText).name_mm, (data.list[0] as CourseText).name!!)
                }
                is TrainerItem -> {
                    (holder as TrainerViewHolder)

                    if ((data.list[position] as Trainer).image != null || (data.list[position] as Trainer).image != ""){
                        GlideApp.with(mContext).asBitmap().centerCrop()
                            .load((data.list[0] as Trainer).image)
                            .into(holder.itemView.findViewById<CircleImageView>(R.id.iv_teacher_profile))
                    }

                    holder.teacherName.text = MmUtils(mContext)
                        .convert((data.list[position] as Trainer).name_mm, (data.list[position] as Trainer).name!!)

                    holder.teacherPosition.text = (data.list[position] as Trainer).skill!!

                    holder.teacherAbout.text = MmUtils(mContext)
                        .convert((data.list[position] as Trainer).bio_mm, (data.list[position] as Trainer).bio!!)
                }
                is LectureItem -> {
                    (holder as LectureViewHolder)
                    // Stays empty when the lecture has no video path; in that case the play button
                    // is hidden, so the click never sends the empty value.
                    var videoUrl = ""

                    // Captured at bind time and sent as a Serializable extra, whatever type the id
                    // has.
                    val id = (data.list[position] as Lecture).id

                    holder.lectureName.text = MmUtils(mContext)
                        .convert((data.list[position] as Lecture).name_mm, (data.list[position] as Lecture).name!!)

                    if ((data.list[position] as Lecture).videoPath != null){
                        videoUrl = (data.list[position] as Lecture).videoPath!!
                    }

                    // The video button is shown only when videoPath is not null; an empty path
                    // still shows it.
                    if ((data.list[position] as Lecture).videoPath == null){
                        holder.videoPlay.visibility = View.GONE
                    }
                    else{
                        holder.videoPlay.visibility = View.VISIBLE
                    }

                    // Duration text is written only when a duration is present.
                    if ((data.list[position] as Lecture).duration != null){
                        holder.lectureDuration.text = getDuration((data.list[position] as Lecture).duration!!)
                    }


                    // Each bind with an audio path adds it to the shared list owned by the
                    // caller, unless the list already holds it.
                    if ((data.list[position] as Lecture).audioPath != null){
                        holder.audioPlay.visibility = View.VISIBLE
                        // With this check, scrolling the same row back into view does not add its
                        // path twice.
                        if (!audioUrls.contains((data.list[position] as Lecture).audioPath!!)){
                            audioUrls.add((data.list[position] as Lecture).audioPath!!)
                        }
                    }
                    else{
                        holder.audioPlay.visibility = View.GONE
                    }

                    // The PDF button is shown only for lectures that have a pdfPath.
                    if ((data.list[position] as Lecture).pdfPath == null){
                        holder.downloadPdf.visibility = View.GONE
                    }
                    else{
                        holder.downloadPdf.visibility = View.VISIBLE
                    }


                    // The listener captures this bind's position; an empty path opens
                    // PackageActivity, the exact not-found message shows a toast, and any other
                    // path starts the video player.
                    holder.videoPlay.setOnClickListener {

                        if ((data.list[position] as Lecture).videoPath == ""){

                            val intent = Intent(mContext, PackageActivity::class.java)
                            mContext.startActivity(intent)

                        }
                        else if ((data.list[position] as Lecture).videoPath == "The requested video could not be found"){
                            Toast.makeText(mContext, "This video could not be found.", Toast.LENGTH_SHORT).show()
                        }
                        else{
                            val intent = Intent(mContext, VideoPlayActivity::class.java)
                            intent.putExtra("video_id", id as Serializable?)
                            intent.putExtra("video_url", videoUrl)
                            // courseId is widened to Long, so the receiver has to read this extra
                            // as a Long.
                            intent.putExtra("course_id", courseId.toLong())
                            // The title is the text already shown on screen, so it is the
                            // converted name, not the raw one.
                            intent.putExtra("video_title", holder.lectureName.text.toString())
                            mContext.startActivity(intent)
                        }
                    }


                    // Uses the raw name for the file: a lecture named "Lesson 1" becomes "Lesson
                    // 1.pdf", and a null name gives "null.pdf". The same string is used for the
                    // download destination, the existence check and the open call, which keeps all
                    // three pointing at one file.
                    val fileName = (data.list[position] as Lecture).name + ".pdf"

                    // Checked only at bind time, so a download that finishes later changes the
                    // button only when the row is bound again.
                    if (fileName.isFileExist()){
                        holder.downloadPdf.text = "Open PDF"
                        holder.downloadPdf.setOnClickListener {
                           displayPdf(fileName)
                        }
                    }
                    else{

                        // Restores the layout label, which a recycled holder may have lost to
                        // "Open PDF".
                        holder.downloadPdf.text = holder.downloadPdfLabel
                        val sharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE)
                        // Only the exact stored value "no" disables the button; a missing key
                        // reads as "" and leaves it enabled.
                        if (sharedPreferences.getString("storage_permission", "") == "no") {
                            holder.downloadPdf.isEnabled = false
                            holder.downloadPdf.isFocusable = false
                            holder.downloadPdf.setTextColor(ContextCompat.getColor(mContext, R.color.divider_color))
                        }
                        else{
                            val pdfUrl = (data.list[position] as Lecture).pdfPath

                            holder.downloadPdf.isEnabled = true
                            holder.downloadPdf.isFocusable = true

                            holder.downloadPdf.setTextColor(ContextCompat.getColor(mContext, R.color.color_link))

                            //Download Pdf
                            holder.downloadPdf.setOnClickListener {

                                // An empty PDF URL sends the user to PackageActivity instead of
                                // downloading.
                                if (pdfUrl == "") {
                                    val intent = Intent(mContext, PackageActivity::class.java)
                                    mContext.startActivity(intent)
                                } else {
                                    val request = DownloadManager.Request(Uri.parse(pdfUrl.toString()))
                                    request.setTitle(fileName)
                                    request.setDescription("Some descrition about file")
                                    // Writes to Download/AungMyin/fileName, the same place
                                    // isFileExist and displayPdf look.
                                    request.setDestinationInExternalPublicDir(path, fileName)
                                    // The system notification stays visible during the download
                                    // and also after it completes.
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)

                                    val downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                                    // The returned download id is not kept, so nothing in this
                                    // adapter follows the download's progress.
                                    downloadManager.enqueue(request)
                                }
                            }
                        }
                    }

                    // An empty audio path opens PackageActivity; otherwise the player gets the URL
                    // and the raw, unconverted lecture name as its title.
                    holder.audioPlay.setOnClickListener {

                        if ((data.list[position] as Lecture).audioPath == ""){
                            val intent = Intent(mContext, PackageActivity::class.java)
                            mContext.startActivity(intent)
                        } else{
                            val audioUrl = (data.list[position] as Lecture).audioPath!!

                            val intent = Intent(mContext, AudioPlayActivity::class.java)
                            intent.putExtra("audio_url", audioUrl)
                            intent.putExtra("audio_title", (data.list[position] as Lecture).name)
                            mContext.startActivity(intent)

                        }

                    }
                }
            }
        }


        private fun playAudio(audioUrl: String) {


        }

        /**
         * Extension on a file name: it resolves the name against the absolute public
         * Downloads/AungMyin folder and reports whether that file is there.
         */
        private fun String.isFileExist(): Boolean {
            val root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )
            val filename = root.absolutePath + File.separator + "AungMyin"
            val file = File(filename, this)
            return file.exists()
        }

        // duration is given in seconds
        private fun getDuration(duration: Int): String{

            // Worked example, 3725 seconds: 62 minutes, and 3725 minus 3720
            // seconds gives 5, so "Duration : 62:05". Whole hours are counted
            // in the minutes.
            return  "Duration : " + String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration.toLong()*1000),
                    TimeUnit.MILLISECONDS.toSeconds(duration.toLong()*1000) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(
                        duration.toLong()*1000))
            )

        }

        /**
         * All rows of one adapter share a single type, because the type comes from the subtype of
         * data and not from the position.
         */
        override fun getItemViewType(position: Int): Int {
            return when (data) {
                is CourseTextItem -> CoursesDetailAdapter.HEADER
                is TrainerItem -> CoursesDetailAdapter.MIDDLE
                is LectureItem -> CoursesDetailAdapter.FOOTER
            }
        }


        /**
         * Opens a downloaded PDF from the same folder that the download writes to.
         */
        private fun displayPdf(fileName: String){

            val root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )
            val filename = root.absolutePath + File.separator + "AungMyin"
            val file = File(filename, fileName)

            if (file.exists()){
                val intent = Intent(Intent.ACTION_VIEW)
                // The file goes out as a content URI of the app's file provider, which the viewer
                // is allowed to read.
                intent.setDataAndType(FileProvider.getUriForFile(mContext, "com.evvirio.aungmyin.fileprovider", file), "application/pdf")
                // NO_HISTORY keeps the viewer out of the back stack, and GRANT_READ_URI_PERMISSION
                // lets the chosen app read the content URI.
                intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION
                // The chooser lists the apps that can view PDFs, so the user picks one each time.
                val chooser = Intent.createChooser(intent, "Open File")

                try {
                    // If no app can handle the chooser, the exception is caught and nothing is
                    // shown.
                    mContext.startActivity(chooser)
                } catch (e: ActivityNotFoundException) {

                }
            }
            else{
                // Reached when the file existed at bind time but is gone by the time it is
                // clicked.
                Toast.makeText(mContext, "File path is incorrect.", Toast.LENGTH_LONG).show()
            }

        }

    }

}
