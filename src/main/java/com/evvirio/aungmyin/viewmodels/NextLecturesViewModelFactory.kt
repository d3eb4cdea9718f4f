package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class NextLecturesViewModelFactory(val context: Context)
    : ViewModelProvider.NewInstanceFactory() {
    /**
     * Ignores modelClass and always builds NextLecuresViewModel with the stored arguments.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T
            = NextLecuresViewModel(context) as T

}
