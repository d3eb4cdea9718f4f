package com.evvirio.aungmyin.utils

import android.util.Log

object DebuggingLog {
    /**
     * Every logError line carries this tag for Logcat filtering.
     */
    private const val TAG = "DebuggingLog::"

    /**
     * Send log error
     * @param  message  The message to show in the console
     */
    fun logError(message: String) {
        Log.e(TAG, message)
    }

    // Info messages are discarded.
    fun logInfo(message: String) {
    }

}
