package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class FavCourseViewModelFactory(val context: Context, val token: String)
    : ViewModelProvider.NewInstanceFactory() {
    /**
     * Ignores modelClass and always builds FavCourseViewModel with the stored arguments.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T
            = FavCourseViewModel(context, token) as T

}
