// Stand-in for the KBZPay SDK's KBZPay: a billing service that can't be had here. No payment is made: it opens
// a screen saying so, and when the user comes back, the caller's check with the backend finds the order unpaid.
@file:Suppress("UNUSED_PARAMETER")

package com.kbzbank.payment

import android.app.Activity
import android.content.Intent
import android.util.Log

object KBZPay {
    @JvmStatic
    fun startPay(activity: Activity, orderInfo: String?, sign: String, signType: String) {
        Log.i("KBZPay", "Not available: no payment made for $orderInfo")
        activity.startActivity(Intent(activity, KBZPayActivity::class.java))
    }
}
