package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.activities.SubscriptionCallback
import com.evvirio.aungmyin.viewholders.BankInfoViewHolder
import com.evvirio.aungmyin.viewobjects.BankInfo

/**
 * Paged payment methods. isTvPay picks the holder's button label, isNormalButton whether the
 * subscribe button shows, and subscript handles copy and subscribe taps.
 */
class BankInfoAdapter(
    private val isTvPay: Boolean,
    private val isNormalButton: Boolean,
    private val subscript: SubscriptionCallback
) : PagedListAdapter<BankInfo, BankInfoViewHolder>(bankInfoDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankInfoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.bank_info_item, parent, false)
        return BankInfoViewHolder(view, isTvPay, subscript)
    }

    override fun onBindViewHolder(holder: BankInfoViewHolder, position: Int) {
        // A placeholder position of the paged list has no item yet, so nothing is bound there.
        getItem(position)?.let { holder.bindData(it, isNormalButton) }
    }
}

private val bankInfoDiffCallback = object : DiffUtil.ItemCallback<BankInfo>() {
    override fun areItemsTheSame(oldItem: BankInfo, newItem: BankInfo): Boolean = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: BankInfo, newItem: BankInfo): Boolean = oldItem == newItem
}
