package com.evvirio.aungmyin.utils

import android.content.Context
import android.os.AsyncTask
import android.os.Environment

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Params are the apk URL then the file name. The file is written to the external Download folder,
 * where MainActivity installs it from. Each progress step publishes the percent and the bytes read
 * so far; the path goes to openInstallApk when the download is complete, and downloadFail is told
 * when it is not.
 */
class DownloadApkAsync(context: Context, change: ProgressChange) : AsyncTask<String, Int, String>() {
    // 0 while the server has not reported a length.
    private var lengthOfFile = 0
    private var pc: ProgressChange? = change
    private var isShowSize = false

    interface ProgressChange {
        fun downloadStart()
        fun changeProgress(vararg values: Int)
        fun fileSize(size: Int)
        fun openInstallApk(path: String)
        fun downloadFail()
    }

    fun getLengthOfFile(): Int = lengthOfFile

    override fun onPreExecute() {
        super.onPreExecute()
        pc?.downloadStart()
    }

    /**
     * Returns the saved file's path, or null when the download failed or was cancelled.
     */
    override fun doInBackground(vararg params: String): String? {
        var connection: HttpURLConnection? = null
        try {
            connection = URL(params[0]).openConnection() as HttpURLConnection
            connection.connect()
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
            lengthOfFile = connection.contentLength.coerceAtLeast(0)

            val folder = File(Environment.getExternalStorageDirectory(), "Download")
            if (!folder.exists()) folder.mkdirs()
            val file = File(folder, params[1])
            DebuggingLog.logError("Apk output Path::" + file.absolutePath)

            BufferedInputStream(connection.inputStream).use { input ->
                FileOutputStream(file).use { output ->
                    val data = ByteArray(1024)
                    var total: Long = 0
                    var count = input.read(data)
                    while (count != -1) {
                        if (isCancelled) return null
                        total += count
                        output.write(data, 0, count)
                        if (lengthOfFile > 0) publishProgress((total * 100 / lengthOfFile).toInt(), total.toInt())
                        count = input.read(data)
                    }
                    output.flush()
                    // Without a reported length no percent was published, so completion is
                    // reported here.
                    if (lengthOfFile <= 0) publishProgress(100, total.toInt())
                }
            }
            return file.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Runs on the main thread; values[0] is the percent and values[1] the running byte total.
     */
    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)
        pc?.changeProgress(values[0] ?: 0, values[1] ?: 0)
        // The size is reported only once, on the first progress update.
        if (!isShowSize) {
            pc?.fileSize(lengthOfFile)
            isShowSize = true
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (result != null) pc?.openInstallApk(result) else pc?.downloadFail()
    }
}
