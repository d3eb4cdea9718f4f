// Stand-in for AndroidPdfViewer's OnLoadCompleteListener: a PDF renderer whose natives don't load on the JVM.
package com.github.barteksc.pdfviewer.listener

interface OnLoadCompleteListener {
    fun loadComplete(nbPages: Int)
}
