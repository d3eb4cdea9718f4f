package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BuyCoursesViewModelFactory(val context: Context) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // getCourses takes the context, so the view model itself needs none.
        return BuyCoursesViewModel() as T
    }
}
