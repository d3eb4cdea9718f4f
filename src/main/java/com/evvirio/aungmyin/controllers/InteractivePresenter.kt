/*
 * Sends an interactive answer to the server and reports the outcome to the attached
 * InteractiveMvpView. postInteractiveAnswer builds the call with a bearer token, shows loading and
 * enqueues it. The callback then shows an alert on success, logs on a 500, or passes other error
 * bodies to checkTokenExpired. Nothing is sent when NetworkUtils reports no connection.
 */
package com.evvirio.aungmyin.controllers

import android.app.Activity
import android.widget.Toast
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.view.InteractiveMvpView
import com.evvirio.aungmyin.viewobjects.InteractiveAnswer
import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.JsonIOException
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InteractivePresenter(val context: Activity) : BasePresenter<InteractiveMvpView>() {
    /**
     * Created on first use from the activity, so constructing the presenter builds no API client.
     */
    private val apiService by lazy { ELearningApi.create(context) }

    fun postInteractiveAnswer(body: RequestBody, token: String) {
        // When offline the method returns without a request or any message.
        if (NetworkUtils.isConnected()){
            try {
                val call = apiService.postInteractiveAnswer(body, "Bearer $token")
                // view throws if no view is attached, so attachView must be called before this
                // method.
                view.showLoading()
                call.enqueue(object : Callback<InteractiveAnswer> {
                    override fun onFailure(call: Call<InteractiveAnswer>, t: Throwable) {
                        // A toast is shown for every failure; the message depends on connectivity.
                        if (!context.isNetworkAvailable()) {
                            Toast.makeText(context, "Can't connection internet Connection", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(context, "Failed to send answer", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onResponse(call: Call<InteractiveAnswer>, response: Response<InteractiveAnswer>) {
                        if (response.isSuccessful) {
                            // The callback may arrive after detachView; returning here avoids the
                            // exception that view would throw.
                            if (!isViewAttached) {
                                return
                            }
                            view.showAlert(response.body())
                        } else if (response.raw().code() == 500) {
                            DebuggingLog.logError("Server response::failed")
                        } else {
                            if (response.errorBody() != null) {
                                // string() consumes the error body once; the text and the status
                                // code go to checkTokenExpired.
                                val responseString = response.errorBody()!!.string()
                                checkTokenExpired(context, responseString, response.code())
                            }
                        }
                    }
                })
            } catch (e: JsonIOException) {
                e.printStackTrace()
            }
        }
    }
}
