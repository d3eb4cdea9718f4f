package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CourseViewModelFactory(val categoryId: String, val token: String, val context: Context)
    : ViewModelProvider.NewInstanceFactory() {
    /**
     * Ignores modelClass and always builds CourseViewModel with the stored arguments.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T
            = CourseViewModel(categoryId, token, context) as T

}
