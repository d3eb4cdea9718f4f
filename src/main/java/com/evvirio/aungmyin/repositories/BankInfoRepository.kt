/*
 * Declares bank details as a paged LiveData list, with a separate LiveData that tracks load
 * progress.
 */
package com.evvirio.aungmyin.repositories

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

import com.evvirio.aungmyin.viewobjects.BankInfo
import com.evvirio.aungmyin.viewobjects.DataLoadState

interface BankInfoRepository {
    fun getBanksInfo(context: Context): LiveData<PagedList<BankInfo>>
    fun getDataLoadState(): LiveData<DataLoadState>
}
