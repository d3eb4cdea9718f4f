/*
 * Declares categories as a paged LiveData list, with a separate LiveData that reports the load
 * state.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

import com.evvirio.aungmyin.viewobjects.Category
import com.evvirio.aungmyin.viewobjects.DataLoadState

interface CategoryRepository {
    fun getCategories(context: Context): LiveData<PagedList<Category>>
    fun getDataLoadState(): LiveData<DataLoadState>
}
