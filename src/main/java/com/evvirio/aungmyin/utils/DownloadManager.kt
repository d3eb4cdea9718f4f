/*
 * Downloads one URL to a file in the app's private storage on an AsyncTask and reports progress to
 * a ProgressChange listener. Execute it with two strings: the URL, then the file name, which is
 * placed under filesDir/documents/data. onPreExecute calls downloadStart on the UI thread.
 * doInBackground then streams the body in 1 KB chunks and publishes a percent and a byte count as
 * strings. onProgressUpdate parses those back to ints for changeProgress and reports the content
 * length once through fileSize. The background thread writes lengthOfFile before it publishes any
 * progress, so the UI side can read it.
 */
package com.evvirio.aungmyin.utils

import android.content.Context
import android.os.AsyncTask

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.text.NumberFormat
import java.util.Locale

class DownloadManager(context: Context, change: ProgressChange) : AsyncTask<String?, String?, String?>() {
    private val TAG = "DownloadUpdateAsyn"
    /**
     * Content length reported by the connection; when it is -1 or 0, every published percentage is
     * 0.
     */
    var lengthOfFile = 0
    private val path = "documents/data"
    private val mProgressNumberFormat = "%1d/%2d"
    private val mProgressPercentFormat: NumberFormat = NumberFormat.getPercentInstance(Locale.ENGLISH)


    /**
     * Callbacks run on the UI thread: downloadStart comes first, then changeProgress(percent,
     * bytesSoFar) once per chunk read, with fileSize delivered alongside the first progress
     * update.
     */
    interface ProgressChange {
        fun downloadStart()
        fun changeProgress(vararg values: Int)
        fun fileSize(dataSize: Int)
        fun openInstallApk(apkPath: String?)
    }

    private var mContext: Context? = null
    private var pc: ProgressChange? = null
    private var isShowSize = false

    /**
     * Notifies the listener that the download is starting.
     * [ProgressChange.downloadStart]
     */
    override fun onPreExecute() {
        super.onPreExecute()
        if (pc != null) pc!!.downloadStart()
    }


    override fun doInBackground(vararg p0: String?): String? {
        var count: Int
        try {
            val url = URL(p0[0])
            // This first connection is opened only to read the length header; url.openStream below
            // opens a second connection for the body.
            val conexion = url.openConnection()
            conexion.connect()
            // This will be useful to display download percentage
            // might be -1: server did not report the length
            lengthOfFile = conexion.contentLength
            // download the file
            val input: InputStream = BufferedInputStream(url.openStream())
            input.use {
                var file = File(mContext?.filesDir,path)
                if (!file.exists()) file.mkdirs()
                DebuggingLog.logError("File PDF doc Path::" + file.absolutePath)
                file = File(file.absolutePath + File.separator + p0[1])
                DebuggingLog.logError("File output Path::" + file.absolutePath)

                val output = FileOutputStream(file)
                output.use {
                    val data = ByteArray(1024)
                    var total: Long = 0
                    count = input.read(data)
                    while (count != -1) {
                        // The percentage uses integer arithmetic, total*100/lengthOfFile. For a
                        // 2048-byte file, it is 50 after the first 1024-byte read.
                        total += count.toLong()
                        // publishing the progress....
                        publishProgress("" + (if (lengthOfFile > 0) total * 100 / lengthOfFile else 0), "" + total)
                        output.write(data, 0, count)
                        count = input.read(data)
                    }

                    // flushing output
                    output.flush()

                    // closing streams
                    output.close()
                    input.close()
                }
            }
        } catch (e: IOException) {
            // An I/O failure ends the task without any listener callback, and any partly written
            // file stays on disk.
            e.printStackTrace()
        }
        // The result is always null.
        return null
    }

    override fun onProgressUpdate(vararg values: String?) {
        super.onProgressUpdate(*values)
        DebuggingLog.logInfo("Pg Update Val::" + values[0])
        if(pc!= null) pc!!.changeProgress(Integer.parseInt(values[0]), Integer.parseInt(values[1]))
        // fileSize fires only on the first progress update, since the length is known only after
        // the background connection.
        if (!isShowSize) {
            if(pc!=null)
                pc!!.fileSize(lengthOfFile)
            isShowSize = true
        }
    }

    /**
     * Stores the constructor arguments in the nullable fields that the callbacks check before use.
     */
    init {
        mContext = context
        pc = change
        initComponent()
    }

    private fun initComponent() {
        mProgressPercentFormat.maximumFractionDigits = 0
    }
}
