/*
 * Holds the paged list of Lecture items and its load state. Both come from
 * NextLecturesRepositoryImpl and are requested once, when the view model is created. Unlike the
 * token-based view models here, it is given only a context.
 */
package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList

import com.evvirio.aungmyin.repositories.NextLecturesRepositoryImpl
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.Lecture

class NextLecuresViewModel(context: Context) : ViewModel() {

    val nextLectures: LiveData<PagedList<Lecture>>
    val dataLoadState: LiveData<DataLoadState>

    init {
        // The repository reads the token from Pref itself.
        nextLectures = NextLecturesRepositoryImpl.getNextLectures(context)
        dataLoadState = NextLecturesRepositoryImpl.getDataLoadState()
    }

}
