/*
 * Stops the pager from intercepting or handling touch while swipe is disabled, so drags reach the
 * child views and pages do not move.
 */
package com.evvirio.aungmyin.utils.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager whose pages change by swiping only while swipe is enabled; tabs and setCurrentItem
 * still work.
 */
class NoSwipeViewPager : ViewPager {
    private var enableSwipe = true

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Takes effect from the next touch event; a drag already in progress is not reset.
     */
    fun setEnableSwipe(enableSwipe: Boolean) {
        this.enableSwipe = enableSwipe
    }

    /**
     * Returning false here lets child views keep receiving the touch stream.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        enableSwipe && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean =
        enableSwipe && super.onTouchEvent(ev)
}
