/*
 * Loads the token's paged favourite list and its load state from FavCourseRepositoryImpl once, in
 * init. getFavCourses returns that same LiveData on each call instead of fetching again.
 */
package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList

import com.evvirio.aungmyin.repositories.FavCourseRepositoryImpl
import com.evvirio.aungmyin.viewobjects.CommonFavorite
import com.evvirio.aungmyin.viewobjects.DataLoadState

class FavCourseViewModel(context: Context, token: String) : ViewModel() {

    private val favCourseList: LiveData<PagedList<CommonFavorite>>
    val dataLoadState: LiveData<DataLoadState>

    init {
        favCourseList = FavCourseRepositoryImpl.getFavCourses(context, token)
        // This is read from the repository after the list has been requested.
        dataLoadState = FavCourseRepositoryImpl.getDataLoadState()
    }

    fun getFavCourses(): LiveData<PagedList<CommonFavorite>> = favCourseList

}
