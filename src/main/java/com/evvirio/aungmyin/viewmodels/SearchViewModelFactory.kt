/*
 * Supplies SearchViewViewModel to a ViewModelProvider; the stored context is not passed on,
 * because search takes its own context.
 */
package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SearchViewModelFactory(val context: Context) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SearchViewViewModel() as T
    }
}
