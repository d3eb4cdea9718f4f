package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CertificateCoursesViewModelFactory(val context: Context, val categoryId: String)
    : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // getCourses takes the category id and context, so the view model itself needs none.
        return CertificateCoursesViewModel() as T
    }
}
