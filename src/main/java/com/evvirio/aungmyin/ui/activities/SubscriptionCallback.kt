/*
 * Callback for putting text into a TextView and for picking a BankInfo at a list position.
 */
package com.evvirio.aungmyin.ui.activities

import android.widget.TextView
import com.evvirio.aungmyin.viewobjects.BankInfo

interface SubscriptionCallback{
    fun showFunctionForText(textStr: String, tv: TextView)
    fun subscription(item: BankInfo, position: Int)
}
