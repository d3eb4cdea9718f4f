package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CertificateViewModelFactory(val token: String, val context: Context)
    : ViewModelProvider.NewInstanceFactory() {
    /**
     * Ignores modelClass and always builds CertificateViewModel with the stored arguments.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T
            = CertificateViewModel(token, context) as T

}
