/*
 * Sends the activity's course id as a JSON body to the download-video-urls endpoint when the view
 * is clicked, and handles the reply in a Retrofit callback. On success it asks for
 * external-storage write permission through RxPermissions and passes the returned URL list to the
 * activity's downloadAllVideos only once that permission is granted. A 500 status is only logged.
 * Any other error body goes to checkTokenExpired with the status code, and transport failures go
 * to loadApiResponseFail.
 */
package com.evvirio.aungmyin.ui.activities

import android.Manifest
import android.util.Log
import android.view.View
import androidx.core.app.ActivityCompat
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewobjects.DownloadVideoUrls
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class CourseDetailOnClickListener(private val activity: CourseDetailActivity) : View.OnClickListener {
    override fun onClick(v: View) {

        val jsonObject = JSONObject()
        // The id is sent as a string, so course 42 goes out as "42" rather than the number 42.
        jsonObject.put("course_id", activity.courseId.toString())
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        val elearningApi = ELearningApi.create(activity)

        elearningApi.getDownloadVideoUrls(requestBody).enqueue(object : Callback<DownloadVideoUrls> {
            override fun onResponse(call: Call<DownloadVideoUrls>, response: Response<DownloadVideoUrls>) {
                if (response.isSuccessful) {
                    // Ask permission to write on external storage and then download all video
                    val rxPermission = RxPermissions(activity)
                    // requestEach emits one Permission per requested permission, so accept runs
                    // once here for the single storage permission.
                    rxPermission
                            .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(object : Consumer<Permission> {
                                @Throws(Exception::class)
                                override fun accept(permission: Permission) {
                                    if (permission.granted) {
                                        // The URL list is read only after the grant, so no
                                        // download starts before permission exists.
                                        val vUrls = response.body()!!.videoUrs!!
                                        activity.downloadAllVideos(vUrls)
                                    } else if (permission.shouldShowRequestPermissionRationale) {
                                        Log.d("Permission::", " shouldShowRequestPermissionRationale.")
                                    } else {
                                        // In the remaining denied case it asks again with request
                                        // code 12, which reaches the activity's permission-result
                                        // callback.
                                        ActivityCompat.requestPermissions(activity,
                                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                                12)
                                    }
                                }
                            })

                } else if (response.raw().code() == 500) {
                    DebuggingLog.logInfo(activity.TAG + "Server response::failed")
                } else if (response.errorBody() != null) {
                    // OkHttp lets string() read the error body only once, so it is kept in resp
                    // for the token check.
                    val resp = response.errorBody()!!.string()
                    checkTokenExpired(activity, resp, response.code())
                }

            }

            override fun onFailure(call: Call<DownloadVideoUrls>, t: Throwable) {
                loadApiResponseFail(activity, t)

            }
        })
    }
}
