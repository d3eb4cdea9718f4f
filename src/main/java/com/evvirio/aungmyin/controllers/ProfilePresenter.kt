/*
 * Submits a coupon code to the server and shows the result on the attached ProfileMvpView.
 * sendCouponCodeToServer wraps the value in a JSON body under hash_code, sends it with a bearer
 * token, shows loading and enqueues the call. On failure or success the callback hides loading if
 * a view is still attached, then shows a toast or both success messages. A 500 is only logged, and
 * other error bodies go to checkTokenExpired.
 */
package com.evvirio.aungmyin.controllers

import android.app.Activity
import android.widget.Toast
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.view.ProfileMvpView
import com.evvirio.aungmyin.viewobjects.CouponCodeResponse
import com.google.gson.JsonIOException
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfilePresenter(val context: Activity) : BasePresenter<ProfileMvpView>() {

    private val apiService by lazy {
       ELearningApi.create(context)
    }

    @Throws(JSONException::class)
    fun sendCouponCodeToServer(token: String, encryptValue: String) {

        try {

            val json = JSONObject()
            json.put("hash_code", encryptValue)
            // The body is UTF-8 JSON with one field, e.g. {"hash_code": encryptValue}.
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
            val call = apiService.sendCouponCode(body, "Bearer $token")
            // view throws when no view is attached, so attachView must come before this call.
            view.showLoading()
            call.enqueue(object : Callback<CouponCodeResponse> {
                override fun onFailure(call: Call<CouponCodeResponse>, t: Throwable) {
                    // The view may be detached by the time the call fails, so hiding loading is
                    // guarded.
                    if (isViewAttached) {
                        view.hideLoading()
                    }
                    // A toast reports the failure; its text depends on whether the device is offline.
                    if (!context.isNetworkAvailable()) {
                        Toast.makeText(context, "Can't connection internet Connection", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, "Request failed, please try again", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onResponse(call: Call<CouponCodeResponse>, response: Response<CouponCodeResponse>) {
                    if (response.isSuccessful) {
                        if (!isViewAttached) {
                            return
                        }
                        view.hideLoading()
                        // Both messages come from the body and are asserted non-null; msgMm is
                        // passed first, then msg.
                        view.showCouponCodeSuccess(response.body()!!.msgMm!!, response.body()!!.msg!!)
                    } else if (response.raw().code() == 500) {
                        DebuggingLog.logError("Server response::failed")
                    } else if (response.errorBody() != null) {
                        val responseString = response.errorBody()!!.string()
                        checkTokenExpired(context, responseString, response.code())
                    }
                }
            })

        } catch (e: JsonIOException) {
            e.printStackTrace()
        }
    }
}
