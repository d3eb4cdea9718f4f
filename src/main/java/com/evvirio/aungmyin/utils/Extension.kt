/*
 * Inflates a layout with this group as parent for layout params but without attaching it, leaving
 * the caller to add the view.
 */
package com.evvirio.aungmyin.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(layoutId: Int): View {
    return LayoutInflater.from(context).inflate(layoutId, this, false)
}
