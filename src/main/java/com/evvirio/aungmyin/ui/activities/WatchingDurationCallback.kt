/*
 * Retrofit callback for reporting watch duration that only logs. An unsuccessful response logs a
 * "not added" message, with an extra server-failure log for HTTP 500. Successful responses and
 * network failures do nothing.
 */
package com.evvirio.aungmyin.ui.activities

import android.util.Log
import com.evvirio.aungmyin.viewobjects.WatchingDurationResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WatchingDurationCallback: Callback<WatchingDurationResponse>{

    override fun onResponse(
        call: Call<WatchingDurationResponse>,
        response: Response<WatchingDurationResponse>
    ) {
        if (!response.isSuccessful) {
            if (response.raw().code() == 500) {
                Log.d("Server response ", " is failed.")
            }

            Log.d("Recently ", "video not added.")
        }
    }

    override fun onFailure(call: Call<WatchingDurationResponse>, t: Throwable) {

    }

}
