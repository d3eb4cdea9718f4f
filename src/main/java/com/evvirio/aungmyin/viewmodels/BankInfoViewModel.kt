/*
 * Holds the paged bank info list and its load state for a screen. Both are taken once from
 * BankInfoRepositoryImpl when the view model is built, so they live as long as the view model
 * does.
 */
package com.evvirio.aungmyin.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList

import com.evvirio.aungmyin.pagingwithnetwork.BankInfoRepositoryImpl
import com.evvirio.aungmyin.viewobjects.BankInfo
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.SubscriptionModel

class BankInfoViewModel(context: Context) : ViewModel() {

    val bankInfos: LiveData<PagedList<BankInfo>>
    val dataLoadState: LiveData<DataLoadState>
    /**
     * It is declared as LiveData, so code outside this class sees a read-only type.
     */
    val subscriptionModel: LiveData<SubscriptionModel> = MutableLiveData()

    init {
        bankInfos = BankInfoRepositoryImpl.getBanksInfo(context)
        // Load state comes from the same repository object as the list.
        dataLoadState = BankInfoRepositoryImpl.getDataLoadState()
    }

}
