/*
 * Returns a DownloadVideoViewModel for any modelClass through an unchecked cast, so callers must
 * request exactly that type.
 */
package com.evvirio.aungmyin.database

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DownloadVideoViewModelFactory(val application: Application) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T
            = DownloadVideoViewModel(application) as T
}
