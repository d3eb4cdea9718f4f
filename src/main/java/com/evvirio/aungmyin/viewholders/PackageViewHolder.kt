/*
 * Each bind fills in the package name and its price with digit grouping, then sets a fresh click
 * listener that captures this package. The listener opens TermsAndConditionActivity with the
 * package and context extras.
 */
package com.evvirio.aungmyin.viewholders

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.activities.TermsAndConditionActivity
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.SubscriptionPackage

import java.io.Serializable
import java.text.DecimalFormat

/**
 * One subscription package card. The subscribe button opens the terms screen with the package id,
 * as PackageActivity does, and passes on where the subscription started from.
 */
class PackageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val title: TextView = itemView.findViewById(R.id.package_title_tv)
    private val price: TextView = itemView.findViewById(R.id.price_tv)
    private val subscribeBtn: TextView = itemView.findViewById(R.id.sub_btn)

    fun bindData(subscriptionPackage: SubscriptionPackage, subscriptFrom: String, course: Any?, courseType: String) {
        val mmUtils = MmUtils(itemView.context)
        title.text = subscriptionPackage.packageName ?: ""
        // In a locale that uses commas, 1234567 is formatted as "1,234,567".
        val formatter = DecimalFormat("#,###,###")
        // A null price is shown as 0.
        val amount = formatter.format(subscriptionPackage.price ?: 0)
        // Both strings are built from the same formatted amount. Only the Myanmar one has its
        // digits passed through convertDigit.
        price.text = mmUtils.convert(
            itemView.context.resources.getString(R.string.each_pkg_total) + mmUtils.convertDigit(amount),
            "Total Ks $amount"
        )
        subscribeBtn.text = mmUtils.convert(
            itemView.context.resources.getString(R.string.each_pkg_select_btn_txt_mm),
            itemView.context.resources.getString(R.string.each_pkg_select_btn_txt)
        )
        // The listener is replaced on every bind, so a recycled card opens the package it
        // currently shows.
        subscribeBtn.setOnClickListener {
            val intent = Intent(itemView.context, TermsAndConditionActivity::class.java)
            intent.putExtra("package_id", subscriptionPackage.id)
            intent.putExtra("subscript_from", subscriptFrom)
            intent.putExtra("course_type", courseType)
            // A course that is null or not Serializable is simply left out of the intent.
            if (course is Serializable) intent.putExtra("course", course)
            itemView.context.startActivity(intent)
        }
    }
}
