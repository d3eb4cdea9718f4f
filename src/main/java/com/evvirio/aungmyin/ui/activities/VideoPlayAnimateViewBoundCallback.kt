/*
 * Retrofit callback for a user profile request. When the response has a body, it writes the
 * profile's user code into the video activity's user ID text on the UI thread. Failures are
 * ignored.
 */
package com.evvirio.aungmyin.ui.activities

import com.evvirio.aungmyin.viewobjects.UserProfile
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoPlayAnimateViewBoundCallback(private val activity: VideoPlayActivity): Callback<UserProfile>{

    override fun onResponse(call: Call<UserProfile>, response: Response<UserProfile>) {
        if (response.body() != null) {
            activity.runOnUiThread { activity.userIDTv.text = response.body()!!.userCode  }
        }
    }

    override fun onFailure(call: Call<UserProfile>, t: Throwable) {

    }
}
