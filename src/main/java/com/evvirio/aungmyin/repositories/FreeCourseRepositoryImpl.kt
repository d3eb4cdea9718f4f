/*
 * Serves free courses in two ways. getFreeCourse makes one request for page 1, returns its list,
 * caches it in Pref and posts the outcome to mDataLoadedLiveData. getFreeCourses builds a paged
 * list, and getDataLoadState follows the state of that list's current data source. The nullable
 * dataSourceFactory is set by getFreeCourses or setDataSourceFactory and read by getDataLoadState,
 * so one of those setters has to run first.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.pagingwithnetwork.FreeCourseDataSource
import com.evvirio.aungmyin.pagingwithnetwork.FreeCourseDataSourceFactory
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.FreeCourse
import com.evvirio.aungmyin.viewobjects.FreeCourses
import com.evvirio.aungmyin.utils.PAGE_SIZE

import java.util.concurrent.Executors

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object FreeCourseRepositoryImpl : FreeCourseRepository {
    private var dataSourceFactory: FreeCourseDataSourceFactory? = null
    /**
     * Only getFreeCourse posts to this LiveData. The paged list's state comes from
     * getDataLoadState instead.
     */
    val mDataLoadedLiveData = MutableLiveData<DataLoadState>()

    private val myExecutor = Executors.newFixedThreadPool(5)

    override fun getFreeCourse(context: Context, token: String): LiveData<List<FreeCourse>> {
        val data = MutableLiveData<List<FreeCourse>>()

        val apiInterface = ELearningApi.create(context)
        // The token is sent with a "Bearer " prefix, and only page 1 is requested.
        val call = apiInterface.getFreeCourses("Bearer $token", 1)
        call.enqueue(object : Callback<FreeCourses> {
            override fun onFailure(call: Call<FreeCourses>, t: Throwable) {
                mDataLoadedLiveData.postValue(DataLoadState.FAILED)
            }

            override fun onResponse(
                call: Call<FreeCourses>,
                response: Response<FreeCourses>
            ) {
                if (response.isSuccessful) {
                    // Sets data directly instead of posting it, because Retrofit on Android
                    // delivers callbacks on the main thread.
                    data.value = response.body()!!.data
                    val freeCoursesLocalCache = Pref(context)
                    freeCoursesLocalCache.setFreeCoure(response.body()!!.data)
                    mDataLoadedLiveData.postValue(DataLoadState.LOADED)
                } else {
                    // Status 500 and status 429 are only logged. Every other unsuccessful code
                    // that carries an error body is passed to checkTokenExpired.
                    if (response.raw().code() == 500) {
                        Log.d("Server response ", " is failed.")

                    } else if (response.raw().code() == 429) {
                        Log.d("Server response ", " is failed.")
                    } else {
                        if (response.errorBody() != null) {
                            // The error body can be read only once, so its text is captured here.
                            val error: String = response.errorBody()!!.string()
                            val code: Int = response.code()

                            checkTokenExpired(context, error, code)
                        }
                    }
                    // Any unsuccessful response ends with FAILED. When that happens, the returned
                    // data never receives a value.
                    mDataLoadedLiveData.postValue(DataLoadState.FAILED)
                }
            }
        })

        // The LiveData is returned empty and fills in later, once the asynchronous call succeeds.
        return data
    }

    /**
     * Lets other code read or replace the factory that getDataLoadState depends on.
     */
    fun getDataSourceFactory(): FreeCourseDataSourceFactory? {
        return dataSourceFactory
    }

    fun setDataSourceFactory(dataSourceFactory: FreeCourseDataSourceFactory?) {
        this.dataSourceFactory = dataSourceFactory
    }

    // getting Courses From Paging with Network
    override fun getFreeCourses(
        token: String,
        context: Context
    ): LiveData<PagedList<FreeCourse>> {
        // Unlike the other repositories, this call creates the API without a Context.
        val api = ELearningApi.create()
        dataSourceFactory = FreeCourseDataSourceFactory(token, api, context)
        val config = PagedList.Config.Builder()
            .setInitialLoadSizeHint(10)
            .setPageSize(PAGE_SIZE)
            .setPrefetchDistance(30)
            .setEnablePlaceholders(false)
            .build()
        // No initial load key is set here, unlike CourseRepositoryImpl and
        // FavCourseRepositoryImpl.
        return LivePagedListBuilder<Int, FreeCourse>(dataSourceFactory!!, config)
            .setFetchExecutor(myExecutor)
            .build()
    }

    // getting Data Loading State of the current data source
    override fun getDataLoadState(): LiveData<DataLoadState> {
        // Throws NullPointerException if dataSourceFactory is null. When sourceLiveData emits a
        // new FreeCourseDataSource, the result switches to that source's mDataLoadedLiveData.
        return Transformations.switchMap<FreeCourseDataSource, DataLoadState>(
            dataSourceFactory!!.sourceLiveData
        ) { it.mDataLoadedLiveData }
    }
}
