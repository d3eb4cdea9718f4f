// Stand-in for AndroidPdfViewer's PDFView: a PDF renderer (PdfiumAndroid) whose natives don't load on the JVM.
// It draws no pages: load() reads the file, shows its name and page count, and reports the count to the
// listeners as the real view does (load complete, then page 0).
@file:Suppress("UNUSED_PARAMETER")

package com.github.barteksc.pdfviewer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import java.io.File
import java.io.IOException

class PDFView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    private val label = TextView(context).apply { gravity = Gravity.CENTER }
    private var meta = Meta("")

    /** The document's information entries; empty until a document is loaded. */
    val documentMeta: Meta
        get() = meta

    init {
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun fromFile(file: File): Configurator = Configurator(file)

    inner class Configurator internal constructor(private val file: File) {
        private var onLoad: OnLoadCompleteListener? = null
        private var onPageChange: OnPageChangeListener? = null
        private var scrollHandle: DefaultScrollHandle? = null

        fun onLoad(listener: OnLoadCompleteListener) = apply { onLoad = listener }

        fun onPageChange(listener: OnPageChangeListener) = apply { onPageChange = listener }

        fun scrollHandle(handle: DefaultScrollHandle) = apply { scrollHandle = handle }

        /** Drawing options, which a view that draws no pages has no use for. */
        fun enableAnnotationRendering(enable: Boolean) = this

        fun spacing(spacing: Int) = this

        fun swipeHorizontal(horizontal: Boolean) = this

        fun load() {
            val pdf = try {
                String(file.readBytes(), Charsets.ISO_8859_1)
            } catch (e: IOException) {
                Log.e("PDFView", "load pdf error", e)
                return
            }
            // Page objects only: "/Type /Pages" is the page tree.
            val pages = Regex("/Type\\s*/Page(?![A-Za-z])").findAll(pdf).count()
            meta = Meta(pdf)
            label.text = "${file.name}\n$pages pages"
            scrollHandle?.let {
                it.text = "1 / $pages"
                if (it.parent == null) {
                    addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                        addRule(ALIGN_PARENT_END)
                        addRule(CENTER_VERTICAL)
                    })
                }
            }
            Handler(Looper.getMainLooper()).post {
                onLoad?.loadComplete(pages)
                onPageChange?.onPageChanged(0, pages)
            }
        }
    }

    /** Entries of the document's Info dictionary written as literal strings; "" where there is none. */
    class Meta internal constructor(pdf: String) {
        val title = info(pdf, "Title")
        val author = info(pdf, "Author")
        val subject = info(pdf, "Subject")
        val keywords = info(pdf, "Keywords")
        val creator = info(pdf, "Creator")
        val producer = info(pdf, "Producer")
        val creationDate = info(pdf, "CreationDate")
        val modDate = info(pdf, "ModDate")

        private fun info(pdf: String, key: String) =
            Regex("/$key\\s*\\(([^)]*)\\)").find(pdf)?.groupValues?.get(1) ?: ""
    }
}
