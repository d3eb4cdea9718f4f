// Stand-in for the Facebook SDK's AppEventsLogger: an app-events service that can't be had here. It logs nothing.
@file:Suppress("UNUSED_PARAMETER")

package com.facebook.appevents

import android.content.Context

class AppEventsLogger private constructor() {
    fun logEvent(eventName: String) {
    }

    companion object {
        @JvmStatic
        fun newLogger(context: Context): AppEventsLogger = AppEventsLogger()
    }
}
