package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RecentVideosViewModelFactory(val context: Context, val token: String)
    : ViewModelProvider.NewInstanceFactory() {
    /**
     * Ignores modelClass and always builds RecentVideosViewModel with the stored arguments.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T
            = RecentVideosViewModel(context, token) as T

}
