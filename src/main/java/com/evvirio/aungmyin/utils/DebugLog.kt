/*
 * Writes info-level messages to Logcat under the fixed "DevEnv::" tag.
 */
package com.evvirio.aungmyin.utils

import android.util.Log

class DebugLog {
    private val TAG = "DevEnv::"

    fun i(message: String) {
        Log.i(TAG, message)
    }
}
