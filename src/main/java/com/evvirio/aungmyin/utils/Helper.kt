/*
 * Helps screens deal with network state and server failures. It checks connectivity, turns a
 * failed call's Throwable into a toast, and maps a server's JSON error body (or HTTP 429) to an
 * alert or a forced return to LoginActivity. User-facing text is passed through MmUtils.convert,
 * so language and encoding follow the stored preference. reLogin is the shared exit path used by
 * checkTokenExpired, and it needs an Activity. Three of the functions have Context extension
 * twins, and checkPermission requests storage and camera permissions with request code 123.
 */
package com.evvirio.aungmyin.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.util.Log
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.activities.LoginActivity
import com.evvirio.aungmyin.viewobjects.ErrorMessage
import com.google.gson.GsonBuilder

import java.io.IOException
import java.util.concurrent.TimeoutException

import retrofit2.HttpException

/**
 * Returns true only when there is an active network that reports itself both connected and
 * available. Having no active network at all yields false.
 */
fun isNetworkAvailable(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val netInfo = cm.activeNetworkInfo
    return if (netInfo != null) {
        netInfo.isConnected && netInfo.isAvailable
    } else {
        false
    }
}
/**
 * JvmName is needed because this extension would otherwise compile to the same static
 * isNetworkAvailable(Context) signature as the top-level function.
 */
@JvmName("isNetworkAvailableOn") fun Context.isNetworkAvailable(): Boolean = isNetworkAvailable(this)

/**
 * Shows a short toast for a failed API call and never rethrows. Any exception raised while
 * building or showing the toast is only printed.
 */
fun loadApiResponseFail(context: Context, t: Throwable) {
    var errorStr: String? = null

    var errorMsg = MmUtils(context).convert(context.resources.getString(R.string.http_error_txt_mm),
            context.resources.getString(R.string.http_error_txt))
    var connectionMsg = MmUtils(context).convert(context.resources.getString(R.string.no_connection_str_mm),
            context.resources.getString(R.string.no_connection_str))

    try {
        // Only a TimeoutException picks the connection message. HttpException and every other
        // Throwable, an IOException included, get the generic HTTP error text.
        if (t is HttpException) errorStr = errorMsg else if (t is TimeoutException) errorStr =
                connectionMsg else {
            errorStr = errorMsg; }

        Toast.makeText(context, errorStr.toString(), Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
@JvmName("loadApiResponseFailOn") fun Context.loadApiResponseFail(t: Throwable) = loadApiResponseFail(this, t)
fun showInternetConnectionAlert(context: Context) {
    // The escaped string is passed as the nameMm argument and the English text as the fallback, so
    // the text shown follows MmUtils.convert's language rules.
    Toast.makeText(context, MmUtils(context).convert("\u1021\u1004\u103a\u1010\u102c\u1014\u1000\u103a\u1001\u103b\u102d\u1010\u103a\u1006\u1000\u103a\u104d \u1019\u101b\u1015\u102b","Can't connect internet connection."), Toast.LENGTH_SHORT).show()
}
/**
 * A plain one-button dialog. The message and button text are shown exactly as given, with no
 * MmUtils conversion.
 */
fun showAlert(context: Context, connectionMsg: String, positiveTxt: String) {
    AlertDialog.Builder(context)
            .setMessage(connectionMsg)
            .setPositiveButton(positiveTxt) { dialog, _ ->
                dialog.dismiss()
            }.show()
}

/**
 * Code 429 always shows the rate-limit text without reading the body. Any other code parses
 * errorStr as JSON into ErrorMessage and compares its error field with exact strings. Matching is
 * case- and punctuation-sensitive, so "Token Expired" would fall through to the silent default
 * branch.
 */
fun checkTokenExpired(context: Context, errorStr: String, errorCode: Int) {
    Log.i("DEEVD ", errorStr)
    var gson = GsonBuilder().create()
    var errorMsg: String
    var okTxt = MmUtils(context).convert("အိုကေ", "Ok")
    var errorAlert: String
    try {
        if (errorCode == 429) {
            errorAlert = MmUtils(context).convert(context.resources.getString(R.string.many_request_time), context.resources.getString(R.string.many_request_time_en))
        } else {
            // toString() turns a null error field into the text "null", which matches no branch,
            // so nothing is shown.
            errorMsg = gson.fromJson(errorStr, ErrorMessage::class.java).error.toString()
            if (errorMsg == "The token has been blacklisted") {
                errorAlert = MmUtils(context).convert(context.resources.getString(R.string.token_blacklist_mm), context.resources.getString(R.string.token_blacklist_en))
            } else if (errorMsg == "Only 2 devices Access") {
                errorAlert = MmUtils(context).convert(context.resources.getString(R.string.two_device_only_login_mm), context.resources.getString(R.string.two_device_only_login))
            } else if (errorMsg == "invalid_credentials") {
                errorAlert = MmUtils(context).convert(context.resources.getString(R.string.email_pwd_not_match_mm), context.resources.getString(R.string.email_pwd_not_match))
            } else if (errorMsg == "Token expired") {
                // An expired or missing token goes straight to login with no dialog. The empty
                // errorAlert keeps the shared alert below from showing.
                reLogin(context)
                errorAlert = ""
            } else if (errorMsg == "The email has already been taken.") {
                errorAlert = MmUtils(context).convert(context.resources.getString(R.string.email_duplicate_mm), context.resources.getString(R.string.email_duplicate_en))
            } else if (errorMsg == "Please subscribe to see this video") {
                errorAlert = MmUtils(context).convert(context.resources.getString(R.string.unsubscribe_user), context.resources.getString(R.string.unsubscribe_user_en))
            } else if (errorMsg == "User not found") {
                // Here context must be an Activity, otherwise the cast throws ClassCastException.
                var activity = context as Activity
                var userNotFoundMsg = MmUtils(context).convert(activity.resources.getString(R.string.user_no_exist_mm), activity.resources.getString(R.string.user_no_exist))
                //Re login alert
                activity.runOnUiThread {
                    AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage(userNotFoundMsg)
                            .setPositiveButton(okTxt) { _, _ ->
                                reLogin(context)
                            }.show()
                }
                errorAlert = ""
            } else if (errorMsg == "Token not provided") {
                reLogin(context)
                errorAlert = ""
            } else {
                errorAlert = ""
            }
        }
        // An empty errorAlert marks cases that were already handled or went unmatched. Only
        // non-empty text gets the shared dialog, whose OK button just closes it.
        if (errorAlert != "") {
            AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setMessage(errorAlert)
                    .setPositiveButton(okTxt, null)
                    .show()
        }

    } catch (e: IOException) {
        e.printStackTrace()
    }
}
@JvmName("checkTokenExpiredOn") fun Context.checkTokenExpired(errorStr: String, errorCode: Int) = checkTokenExpired(this, errorStr, errorCode)

/**
 * The token is cleared before LoginActivity starts. CLEAR_TASK together with NEW_TASK makes
 * LoginActivity the root of a fresh task, so Back cannot return to signed-in screens. context must
 * be an Activity, since finishAffinity is called on it.
 */
fun reLogin(context: Context) {
    Pref(context).clearToken()
    (context as Activity).finishAffinity()
    val intent = Intent(context, LoginActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
}

/**
 * Returns true only if READ_EXTERNAL_STORAGE is already granted. Otherwise it starts a request and
 * returns false at once, and the caller learns the outcome later through the Activity's permission
 * result for request code 123.
 */
fun checkPermission(context: Context): Boolean {

    if (ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
        // When a rationale is due, a dialog explains first and its Yes button requests read
        // storage alone. Otherwise read storage, write storage and camera are requested together.
        if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            val alertBuilder = AlertDialog.Builder(context)
            alertBuilder.setCancelable(true)
            alertBuilder.setTitle("Permission necessary")
            alertBuilder.setMessage("External storage permission is necessary")
            alertBuilder.setPositiveButton(android.R.string.yes) { _, _ ->
                ActivityCompat.requestPermissions(
                        context, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE),
                        123)
            }
            val alert = alertBuilder.create()
            alert.show()
        } else {
            ActivityCompat.requestPermissions(
                    context, arrayOf(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA
            ),
                    123)
        }
        return false
    }
    return true

}
