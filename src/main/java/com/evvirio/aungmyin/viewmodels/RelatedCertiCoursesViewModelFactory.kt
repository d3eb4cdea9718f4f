/*
 * Lets a ViewModelProvider build RelatedCertiCourseViewModel, which needs constructor arguments,
 * from the context, token and course id stored here.
 */
package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RelatedCertiCoursesViewModelFactory (val context: Context, val token: String,val courseId:Int)
    : ViewModelProvider.NewInstanceFactory() {
    /**
     * The factory takes context first, but the view model takes token first, so the order changes
     * here.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T
            = RelatedCertiCourseViewModel(token, context,courseId) as T

}
