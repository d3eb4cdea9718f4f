// Stand-in for AndroidPdfViewer's DefaultScrollHandle: a PDF renderer whose natives don't load on the JVM. A label
// that the PDFView stand-in places at its side, showing the page.
package com.github.barteksc.pdfviewer.scroll

import android.content.Context
import android.widget.TextView

class DefaultScrollHandle(context: Context) : TextView(context)
