/*
 * Defines a paged lecture list built from a Context, and a LiveData that reports how loading of
 * that list is going.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.Lecture

interface NextLecturesRepository{
    fun getNextLectures(context: Context):LiveData<PagedList<Lecture>>
    fun getDataLoadState():LiveData<DataLoadState>
}
