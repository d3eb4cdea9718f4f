/*
 * Acts on the storage permission result for a download. A grant fetches the download URL and
 * guards the download button against repeat taps; otherwise the result is logged or the permission
 * is requested again.
 */
package com.evvirio.aungmyin.ui.activities

import android.Manifest
import android.util.Log
import androidx.core.app.ActivityCompat
import com.evvirio.aungmyin.utils.avoidDoubleClicks
import com.tbruyelle.rxpermissions2.Permission
import io.reactivex.functions.Consumer

class DownloadPermissionConsumer(private val listener: DownloadClickListener) : Consumer<Permission> {
    override fun accept(permission: Permission?) {
        // The !! makes a null permission throw here.
        if (permission!!.granted) {
            listener.activity.getDownloadUrl()
            listener.activity.downloadVideoBtn.avoidDoubleClicks()
        } else if (permission.shouldShowRequestPermissionRationale) {
            Log.d("Permission::", " shouldShowRequestPermissionRationale.")
        } else {
            // When the permission is denied and no rationale is due, the system request is made
            // directly with request code 12.
            ActivityCompat.requestPermissions(
                listener.activity, arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 12
            )
        }
    }
}
