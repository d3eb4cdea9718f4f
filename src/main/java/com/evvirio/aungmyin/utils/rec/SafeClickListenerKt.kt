/*
 * Attaches a SafeClickListener with its default 1000 ms interval, so repeat taps within a second
 * are dropped.
 */
@file:JvmName("SafeClickListenerKt")

package com.evvirio.aungmyin.utils.rec

import android.view.View

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}
