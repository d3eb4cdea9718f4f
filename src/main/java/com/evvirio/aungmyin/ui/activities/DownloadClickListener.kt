/*
 * Starts a download: each click asks for storage write permission, and DownloadPermissionConsumer
 * acts on each result against the activity.
 */
package com.evvirio.aungmyin.ui.activities

import android.Manifest
import android.view.View
import com.tbruyelle.rxpermissions2.RxPermissions

class DownloadClickListener(val activity: LectureDetailActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        RxPermissions(activity).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(DownloadPermissionConsumer(this))
    }

}
