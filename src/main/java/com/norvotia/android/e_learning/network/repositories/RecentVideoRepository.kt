/*
 * Lets callers get a live, paged list of recent videos for a token, plus a LiveData of that
 * loading's state.
 */
package com.norvotia.android.e_learning.network.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.RecentVideo

interface RecentVideoRepository {
    fun getRecentVideos(context: Context, token: String): LiveData<PagedList<RecentVideo>>
    fun getDataLoadState(): LiveData<DataLoadState>
}
