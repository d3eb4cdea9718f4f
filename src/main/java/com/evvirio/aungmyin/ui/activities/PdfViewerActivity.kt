/*
 * Shows a local PDF file named by the launching intent in a horizontally swiping viewer, records
 * the current page and logs the document's metadata once it is loaded. onCreate copies whichever
 * course, lecture and trainer extras are present into fields. It then builds and loads the PDFView
 * with this activity registered as both the page-change and the load-complete listener, so the two
 * callbacks below run only after load() starts.
 */
package com.evvirio.aungmyin.ui.activities

import android.os.Bundle
import android.util.Log
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewobjects.Lecture
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle

import kotlinx.android.synthetic.main.activity_pdf_viewer.*

import java.io.File

class PdfViewerActivity : AppCompatActivity(), OnPageChangeListener,
    OnLoadCompleteListener {

    /**
     * The filepath extra must be supplied. onCreate passes this value to File, whose constructor
     * throws NullPointerException on null.
     */
    private var filePath: String? = null
    private lateinit var pdfView: PDFView
    /**
     * Stays null until the viewer reports its first page change, and afterwards holds the latest
     * page it reported.
     */
    private var pageNumber: Int? = null

    var lectures: ArrayList<Lecture>? = null

    var lecture: Lecture? = null
    /**
     * Keeps 1 when no course_id extra is present.
     */
    private var courseId = 1L
    private var purchaseCourse: Int? = null
    private var isCertificateCourse = false
    private var courseName: String? = null
    private var courseNameEn: String? = null
    private var courseNameMm: String? = null
    private var trainerName: String? = null
    private var trainerNameMm: String? = null
    private var imageUrl: String? = null
    private var courseType: Int? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        setSupportActionBar(toolbar)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.hide()

        pdfView = findViewById(R.id.pdf_view)
        val intent = intent
        // The list is created before the extras are read, so it is never null, and next_lectures
        // is appended to an empty list.
        lectures = ArrayList()
        if (intent.extras != null) {
            if (intent.extras!!.size() > 0) {
                if (intent.hasExtra("filepath")) {
                    filePath = intent.getStringExtra("filepath")
                }
                if (intent.hasExtra("lectures")) {
                    // The extra must hold a Lecture. Any other type makes this cast throw
                    // ClassCastException.
                    lecture = intent.extras!!["lectures"] as Lecture
                }
                if (intent.hasExtra("course_name")) {
                    courseName = intent.extras!!.getString("course_name")
                }
                if (intent.hasExtra("next_lectures")) {
                    lectures?.addAll(intent.extras!!["next_lectures"] as ArrayList<Lecture>)
                }
                if (intent.hasExtra("course_id")) {
                    // The extra must have been stored as a Long. For example,
                    // putExtra("course_id", 5L) works, but putExtra("course_id", 5) puts an Int
                    // there and this cast throws.
                    courseId = intent.extras!!["course_id"] as Long
                }
                if (intent.hasExtra("purchase_course")) {
                    purchaseCourse = intent.extras!!.getInt("purchase_course")
                }
                if (intent.hasExtra("is_certificate_course")) {
                    isCertificateCourse = intent.extras!!.getBoolean("is_certificate_course")
                }
                if (intent.hasExtra("course_name_en")) {
                    // The !! throws if the key is present but its value is null. The same holds
                    // for the name, trainer and image extras below.
                    courseNameEn = intent.extras!!.getString("course_name_en")!!
                }
                if (intent.hasExtra("course_name_mm")) {
                    courseNameMm = intent.extras!!.getString("course_name_mm")!!
                }
                if (intent.hasExtra("trainer_name")) {
                    trainerName = intent.extras!!.getString("trainer_name")!!
                }
                if (intent.hasExtra("trainer_name_mm")) {
                    trainerNameMm = intent.extras!!.getString("trainer_name_mm")!!
                }
                if (intent.hasExtra("image_url")) {
                    imageUrl = intent.extras!!.getString("image_url")!!
                }
                if (intent.hasExtra("course_type")) {
                    // Runs only when the key exists. A value of another type yields the default 0.
                    courseType = intent.extras!!.getInt("course_type", 0)
                }
            }
        }
        // Nothing renders until load() is called at the end of the chain. Pages are separated by
        // 10 dp and are turned by swiping sideways.
        pdfView.fromFile(File(filePath)).onPageChange(this)
            .enableAnnotationRendering(true)
            .onLoad(this)
            .scrollHandle(
                DefaultScrollHandle(this)
            )
            .spacing(10) // in dp
            .swipeHorizontal(true)
            .load()


    }

    override fun onPageChanged(page: Int, pageCount: Int) {
        pageNumber = page
    }

    /**
     * The page count is not used here. The metadata is logged at error level under the "myLog"
     * tag.
     */
    override fun loadComplete(nbPages: Int) {
        val meta = pdfView.documentMeta
        Log.e("myLog", "title = " + meta.title)
        Log.e("myLog", "author = " + meta.author)
        Log.e("myLog", "subject = " + meta.subject)
        Log.e("myLog", "keywords = " + meta.keywords)
        Log.e("myLog", "creator = " + meta.creator)
        Log.e("myLog", "producer = " + meta.producer)
        Log.e("myLog", "creationDate = " + meta.creationDate)
        Log.e("myLog", "modDate = " + meta.modDate)
    }

    /**
     * The home arrow triggers onBackPressed, and the item is still passed to the superclass
     * afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
