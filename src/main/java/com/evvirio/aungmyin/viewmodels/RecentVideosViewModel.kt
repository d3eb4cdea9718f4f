/*
 * Keeps the paged list of RecentVideo items for the token, requested once in init from
 * RecentVideoRepositoryImpl. It also keeps that repository's load state, and both are exposed as
 * read-only LiveData.
 */
package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList

import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.RecentVideo
import com.norvotia.android.e_learning.network.repositories.RecentVideoRepositoryImpl

class RecentVideosViewModel(context: Context, token: String) : ViewModel() {

    val recentVideos: LiveData<PagedList<RecentVideo>>
    val dataLoadState: LiveData<DataLoadState>

    init {
        recentVideos = RecentVideoRepositoryImpl.getRecentVideos(context, token)
        dataLoadState = RecentVideoRepositoryImpl.getDataLoadState()
    }

}
