package com.evvirio.aungmyin.utils.rec

import android.os.SystemClock
import android.view.View

/**
 * Ignores clicks that arrive within [defaultInterval] milliseconds of the last accepted one.
 */
class SafeClickListener(
    private var defaultInterval: Int = 1000,
    private val onSafeCLick: (View) -> Unit
) : View.OnClickListener {
    private var lastTimeClicked: Long = 0
    override fun onClick(v: View) {
        // lastTimeClicked starts at 0, so the first click passes. elapsedRealtime is unaffected by
        // wall-clock changes.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }
}
