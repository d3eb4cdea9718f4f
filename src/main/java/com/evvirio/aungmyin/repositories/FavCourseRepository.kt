/*
 * Declares a token-based, paged LiveData of CommonFavorite items, together with a LiveData of
 * DataLoadState that tracks how loading goes.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

import com.evvirio.aungmyin.viewobjects.CommonFavorite
import com.evvirio.aungmyin.viewobjects.DataLoadState

interface FavCourseRepository {
    fun getFavCourses(
        context: Context,
        token: String
    ): LiveData<PagedList<CommonFavorite>>

    fun getDataLoadState(): LiveData<DataLoadState>
}
