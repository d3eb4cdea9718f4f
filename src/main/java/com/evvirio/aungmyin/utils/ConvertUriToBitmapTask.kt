/*
 * Downloads an image from a URL on a background thread and decodes it into a Bitmap. The URL comes
 * in as the first execute argument. Any failure while connecting, reading or decoding is printed
 * and yields a null result. Both streams are closed afterwards.
 */
package com.evvirio.aungmyin.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.widget.ImageView

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

class ConvertUriToBitmapTask : AsyncTask<String, String, Bitmap> {

    /**
     * lateinit: set only by the one-argument constructor; reading it after the no-argument
     * constructor throws.
     */
    lateinit var imageView: ImageView

    constructor() {}

    constructor(imageView: ImageView) : this() {
        this.imageView = imageView
    }

    override fun doInBackground(vararg params: String?): Bitmap? {

        var bi: Bitmap? = null
        var imgStream: InputStream? = null
        var buffer: BufferedInputStream? = null
        try {
            // Only the first argument is used; extra strings are ignored.
            val url = URL(params[0])
            val urlConnection = url.openConnection()
            urlConnection.connect()
            imgStream = urlConnection.getInputStream()
            // An 8192-byte buffer sits between the network stream and the decoder.
            buffer = BufferedInputStream(imgStream, 8192)
            bi = BitmapFactory.decodeStream(buffer)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Each stream is closed in its own try, so a failure closing the buffer still lets the
            // raw stream close.
            try {
                buffer?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                imgStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return bi

    }
}
