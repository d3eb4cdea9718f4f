/*
 * Runs a course search against ELearningApi and reports the outcome through three LiveData fields:
 * results, a loading flag and an error message. search reads the token from Pref, picks the query
 * encoding, raises isLoading, then enqueues an asynchronous Retrofit call. Every callback path
 * lowers isLoading again. A failure leads to either a toast or an error message. A non-successful
 * response is passed to the shared token and permission helpers.
 */
package com.evvirio.aungmyin.viewmodels

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Rabbit
import com.evvirio.aungmyin.utils.checkPermission
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.viewobjects.SearchCourse
import com.evvirio.aungmyin.viewobjects.SearchCourses

import me.myatminsoe.mdetect.MDetect

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchViewViewModel : ViewModel() {

    /**
     * Gets response.body()?.data, which is null when a successful response has no body.
     */
    var searchResultList = MutableLiveData<List<SearchCourse>>()

    var isLoading = MutableLiveData<Boolean>()

    /**
     * Set only when the call fails while the network is available; an offline failure shows a
     * toast instead.
     */
    var error = MutableLiveData<String>()

    fun search(query: String, context: Context) {


        val token = Pref(context).token

        // When MDetect.isUnicode() is false, the query goes through Rabbit.zg2uni before it is
        // sent; the same Bearer header is used either way.
        val call = if (MDetect.isUnicode()) {
            ELearningApi.create(context).searchCourses(query, "Bearer $token")
        } else {
            ELearningApi.create(context).searchCourses(
                Rabbit.zg2uni(
                    query
                ), "Bearer $token"
            )

        }

        // Set before enqueue, so observers see loading even if the callback comes at once.
        isLoading.postValue(true)

        call.enqueue(object : Callback<SearchCourses> {

            override fun onFailure(call: Call<SearchCourses>, t: Throwable) {

                isLoading.postValue(false)


                // MmUtils.convert chooses between the two string resources, so the toast text
                // depends on it.
                if (!isNetworkAvailable(context)) {

                    val translator = MmUtils(context)
                    val msg_mm =  (context.resources.getString(R.string.no_connection_str_mm))
                    val msg_en =  (context.resources.getString(R.string.no_connection_str))
                    var msg = translator.convert(
                        msg_mm,
                        msg_en
                    )

                    Toast.makeText(context,msg, Toast.LENGTH_SHORT).show()

                } else {

                    error.postValue((t.localizedMessage))
                }


            }

            override fun onResponse(
                call: Call<SearchCourses>,
                response: Response<SearchCourses>
            ) {

                if (response.isSuccessful) {
                    isLoading.postValue((false))
                    searchResultList.postValue(response.body()?.data)

                } else {
                    isLoading.postValue(false)
                    // Status 500 and 429 are only logged, and checkTokenExpired is skipped for
                    // them.
                    if(response.raw().code() == 500){
                        Log.d("Server response ", " is failed.")
                    } else if(response.raw().code() == 429){
                        Log.d("Server response ", " is failed.")
                    } else if (response.errorBody() != null) {
                        // Reading the error body consumes it, so it is read once and the text is
                        // passed on.
                        val errorBody = response.errorBody()!!.string()
                        checkTokenExpired(context, errorBody, response.code())

                    }
                    // Runs for every non-successful response, including 500 and 429.
                    checkPermission(context)
                }

            }

        })
    }

}
