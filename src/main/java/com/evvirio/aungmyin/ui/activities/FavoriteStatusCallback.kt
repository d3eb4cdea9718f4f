/*
 * Handles the reply to a favorite-toggle request for CourseDetailActivity and hides the activity's
 * dialog in each outcome. On success the returned status is stored in activity.likeStatus, where 1
 * means favorited. The menu item title then offers the opposite action, and a confirmation is
 * shown. Texts come from mmUtils.convert, which is given the _mm and plain variant of each string
 * resource. Errors log a 500 status and pass any other error body to checkTokenExpired. Transport
 * failures also show a no-connection toast when the device is offline.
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

class FavoriteStatusCallback(private val activity: CourseDetailActivity) : Callback<FavoriteStatus> {

    override fun onFailure(call: Call<FavoriteStatus>, t: Throwable) {
        activity.dialog.hide()

        // The toast appears only when offline; loadApiResponseFail runs for every failure.
        if (!isNetworkAvailable(activity)) {
            val uMgr = MmUtils(activity.applicationContext)
            val errorMsg = uMgr.convert(activity.resources.getString(R.string.no_connection_str_mm), activity.resources.getString(R.string.no_connection_str))
            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show()
        }

        loadApiResponseFail(activity, t)
    }

    override fun onResponse(call: Call<FavoriteStatus>, response: Response<FavoriteStatus>) {
        if (response.isSuccessful) {
            if (activity.dialog != null) {
                activity.dialog!!.hide()
            }

            // Any status other than 1, for example 0, is treated as not favorited by the branch
            // below.
            activity.likeStatus = response.body()!!.status

            val msg: String?

            if (activity.likeStatus == 1) {
                activity.favMenuItem.title = activity.mmUtils.convert(activity.getString(R.string.remove_fav_text_mm), activity.getString(R.string.remove_fav_text))
                msg = activity.mmUtils.convert(activity.getString(R.string.do_fav_success_mm), activity.getString(R.string.do_fav_success))
            } else {
                activity.favMenuItem.title = activity.mmUtils.convert(activity.getString(R.string.do_fav_text_mm), activity.getString(R.string.do_fav_text))
                msg = activity.mmUtils.convert(activity.getString(R.string.remove_fav_success_mm), activity.getString(R.string.remove_fav_success))
            }

            // Because the dialog cannot be cancelled, the user must press OK, which is the only
            // path here that hides the llRating layout.
            AlertDialog.Builder(activity).setCancelable(false)
                    .setMessage(msg)
                    .setPositiveButton(activity.mmUtils.convert(activity.getString(R.string.ok_text_mm), activity.getString(R.string.ok_text)), object : DialogInterface.OnClickListener {
                        override fun onClick(arg0: DialogInterface, arg1: Int) {
                            activity.findViewById<LinearLayout>(R.id.llRating).visibility = View.GONE
                        }
                    })
                    .show()

        } else {
            if (activity.dialog != null) {
                activity.dialog!!.hide()
            }

            if (response.raw().code() == 500) {
                DebuggingLog.logError(activity.TAG + "Server response  is failed.")
            } else if (response.errorBody() != null) {
                // The error body can be read once, so its text is captured before
                // checkTokenExpired gets it with the status code.
                val resp = response.errorBody()!!.string()
                checkTokenExpired(activity, resp, response.code())
            }
        }
    }

}
