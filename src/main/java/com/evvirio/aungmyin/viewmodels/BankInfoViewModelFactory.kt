package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BankInfoViewModelFactory(val context: Context)
    : ViewModelProvider.NewInstanceFactory() {
    /**
     * Ignores modelClass and always builds BankInfoViewModel with the stored arguments.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T
            = BankInfoViewModel(context) as T

}
