/*
 * Handles the response to a favorite toggle request made from CertificateCourseDetailActivity. A
 * successful response hides the progress dialog, stores the returned status in the activity's
 * likeStatus, relabels the favorite menu item and shows a confirmation dialog whose OK hides the
 * rating layout. An HTTP error hides the dialog and either logs a 500 or passes the error body to
 * checkTokenExpired. A transport failure hides the dialog, shows a no-connection toast when the
 * network is down, and in every case calls loadApiResponseFail. Every user-facing text is chosen
 * by passing a "_mm" string and its plain counterpart to mmUtils.convert.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewobjects.FavoriteStatus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Writes likeStatus and favMenuItem on the activity it is given, and hides the given dialog at the
 * start of every outcome.
 */
class FavoriteCallback(
    private val activity: CertificateCourseDetailActivity,
    private val dialog: AlertDialog
) : Callback<FavoriteStatus> {

    override fun onResponse(
        call: Call<FavoriteStatus>,
        response: Response<FavoriteStatus>
    ) {
        if (response.isSuccessful) {
            if (dialog.isShowing) dialog.hide()
            val res = response.body()
            // A successful response with no body makes the !! throw here.
            activity.likeStatus = res!!.status
            val alertMsg: String
            // A status of 1 means the course is now a favorite, so the menu offers removal; any
            // other value, such as 0, makes the menu offer adding and reports the removal.
            if (activity.likeStatus == 1) {
                activity.favMenuItem.title = activity.mmUtils.convert(
                    activity.getString(R.string.remove_fav_text_mm),
                    activity.getString(R.string.remove_fav_text)
                )
                alertMsg = activity.mmUtils.convert(
                    activity.getString(R.string.do_fav_success_mm),
                    activity.getString(R.string.do_fav_success)
                )
            } else {
                activity.favMenuItem.title = activity.mmUtils.convert(
                    activity.getString(R.string.do_fav_text_mm),
                    activity.getString(R.string.do_fav_text)
                )
                alertMsg = activity.mmUtils.convert(
                    activity.getString(R.string.remove_fav_success_mm),
                    activity.getString(R.string.remove_fav_success)
                )
            }
            AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(alertMsg)
                .setPositiveButton(
                    activity.mmUtils.convert(
                        activity.getString(R.string.ok_text_mm),
                        activity.getString(R.string.ok_text)
                    ),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // Looked up in the activity when OK is pressed, not when this callback
                            // is created.
                            activity.findViewById<LinearLayout>(R.id.llRating)
                                .visibility = View.GONE
                        }
                    }
                )
                .show()
        } else {
            if (dialog.isShowing) dialog.hide()
            // A 500 is only logged; no message reaches the user.
            if (response.raw().code() == 500) {
                DebuggingLog.logError(activity.TAG + "Server response + is failed.")
            } else {
                // Any other error code with a body has that body read as text and passed with the
                // code to checkTokenExpired.
                if (response.errorBody() != null) {
                    val errors = response.errorBody()!!.string()
                    checkTokenExpired(
                        activity,
                        errors,
                        response.code()
                    )
                }
            }
        }
    }

    override fun onFailure(call: Call<FavoriteStatus>, t: Throwable) {
        if (dialog.isShowing) dialog.hide()
        // The toast appears only when no network is available; loadApiResponseFail runs after it
        // either way.
        if (!isNetworkAvailable(activity)) {
            Toast.makeText(
                activity,
                MmUtils(activity.applicationContext!!).convert(
                    activity.resources.getString(R.string.no_connection_str_mm),
                    activity.resources.getString(R.string.no_connection_str)
                ), Toast.LENGTH_LONG
            ).show()
        }
        loadApiResponseFail(activity, t)
    }
}
