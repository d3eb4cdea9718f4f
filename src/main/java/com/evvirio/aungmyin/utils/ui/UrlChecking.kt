/*
 * Checks in the background whether a URL answers a HEAD request with status 200, then passes that
 * boolean to a Checking callback on the main thread. Only the first parameter is used. Redirects
 * are not followed, so a 3xx answer counts as false, and so does any exception.
 */
package com.evvirio.aungmyin.utils.ui

import android.content.Context
import android.os.AsyncTask
import java.net.HttpURLConnection
import java.net.URL

class UrlChecking(val context: Context, val check: Checking) :
    AsyncTask<String, Void, Boolean>() {


    override fun onPreExecute() {

    }

    override fun doInBackground(vararg params: String): Boolean {
        return try {
            HttpURLConnection.setFollowRedirects(false)
            val con = URL(params[0]).openConnection() as HttpURLConnection
            con.requestMethod = "HEAD"
            println(con.responseCode)
            con.responseCode == HttpURLConnection.HTTP_OK
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun onPostExecute(result: Boolean) {
        check.checkUrl(result)
    }

    interface Checking {
        fun checkUrl(status: Boolean)
    }


}
