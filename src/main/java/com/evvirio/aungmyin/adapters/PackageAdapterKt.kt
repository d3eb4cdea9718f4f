package com.evvirio.aungmyin.adapters

import androidx.recyclerview.widget.DiffUtil
import com.evvirio.aungmyin.viewobjects.SubscriptionPackage

/**
 * id decides whether two rows are the same package; equals decides whether that row must be
 * rebound.
 */
val packageDiffCallback = object: DiffUtil.ItemCallback<SubscriptionPackage>() {
    override fun areItemsTheSame(oldItem: SubscriptionPackage, newItem: SubscriptionPackage): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: SubscriptionPackage, newItem: SubscriptionPackage): Boolean = oldItem == newItem
}
