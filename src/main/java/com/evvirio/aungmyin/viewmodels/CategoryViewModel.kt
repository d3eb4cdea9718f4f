/*
 * Keeps the paged category list and its load state from CategoryRepositoryImpl. Both are fetched
 * once in init, so they last as long as the view model.
 */
package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList

import com.evvirio.aungmyin.repositories.CategoryRepositoryImpl
import com.evvirio.aungmyin.viewobjects.Category
import com.evvirio.aungmyin.viewobjects.DataLoadState

class CategoryViewModel(context: Context) : ViewModel() {

    val categories: LiveData<PagedList<Category>>
    val dataLoadState: LiveData<DataLoadState>

    init {
        categories = CategoryRepositoryImpl.getCategories(context)
        // This is read from the repository right after getCategories.
        dataLoadState = CategoryRepositoryImpl.getDataLoadState()
    }

}
