package com.evvirio.aungmyin.utils

import android.app.Activity
import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

/**
 * Turns the touch events it is given into swipes (one of the SWIPE_* directions) and double taps
 * for the listener.
 */
class SimpleGestureFilter(activity: Activity, private val listener: SimpleGestureListener) :
    GestureDetector.SimpleOnGestureListener() {

    interface SimpleGestureListener {
        fun onSwipe(direction: Int)
        fun onDoubleTap()
    }

    companion object {
        const val SWIPE_UP = 1
        const val SWIPE_DOWN = 2
        const val SWIPE_LEFT = 3
        const val SWIPE_RIGHT = 4
        private const val SWIPE_MIN_DISTANCE = 100
        private const val SWIPE_MIN_VELOCITY = 100
    }

    private val detector = GestureDetector(activity, this)

    /**
     * True only when the event completed a swipe or double tap; a plain down is not claimed, so a
     * caller returning the inverse keeps receiving the rest of the gesture.
     */
    fun onTouchEvent(event: MotionEvent): Boolean = detector.onTouchEvent(event)

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (e1 == null) return false
        val dx = e2.x - e1.x
        val dy = e2.y - e1.y
        // The longer axis decides the direction, so a diagonal fling counts once.
        val direction = if (abs(dx) > abs(dy)) {
            if (abs(dx) < SWIPE_MIN_DISTANCE || abs(velocityX) < SWIPE_MIN_VELOCITY) return false
            if (dx > 0) SWIPE_RIGHT else SWIPE_LEFT
        } else {
            if (abs(dy) < SWIPE_MIN_DISTANCE || abs(velocityY) < SWIPE_MIN_VELOCITY) return false
            if (dy > 0) SWIPE_DOWN else SWIPE_UP
        }
        listener.onSwipe(direction)
        return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        listener.onDoubleTap()
        return true
    }
}
