// Stand-in for AndroidPdfViewer's OnPageChangeListener: a PDF renderer whose natives don't load on the JVM.
package com.github.barteksc.pdfviewer.listener

interface OnPageChangeListener {
    fun onPageChanged(page: Int, pageCount: Int)
}
