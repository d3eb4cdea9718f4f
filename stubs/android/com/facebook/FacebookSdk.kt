// Stand-in for the Facebook SDK's FacebookSdk: a sign-in and app-events service that can't be had here. There is
// nothing to set up and no events are sent.
@file:Suppress("UNUSED_PARAMETER")

package com.facebook

import android.content.Context

object FacebookSdk {
    @JvmStatic
    fun sdkInitialize(context: Context) {
    }

    @JvmStatic
    fun setAutoLogAppEventsEnabled(flag: Boolean) {
    }
}
