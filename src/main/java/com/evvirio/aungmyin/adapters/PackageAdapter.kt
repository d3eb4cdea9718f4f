/*
 * ListAdapter that shows SubscriptionPackage items as package_card rows, diffed by
 * packageDiffCallback. Each holder is created with only its view. The three constructor values
 * (the source string, the untyped course and the course type) are passed along with the package on
 * every bind. Each holder therefore always has them for whichever package it currently shows.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewholders.PackageViewHolder
import com.evvirio.aungmyin.viewobjects.SubscriptionPackage

class PackageAdapter(val subscriptFrom : String, val course: Any?, val courseType : String) : ListAdapter<SubscriptionPackage,PackageViewHolder>(packageDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.package_card,parent,false)
        return PackageViewHolder(view)
    }

    override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
        val subscriptionPackage = getItem(position)
        holder.bindData(subscriptionPackage,subscriptFrom,course,courseType)
    }

}
