/*
 * Copies every rating change, whether made by the user or set in code, into a shared FloatRef that
 * its creator reads later.
 */
package com.evvirio.aungmyin.ui.activities

import android.widget.RatingBar
import kotlin.jvm.internal.Ref

internal class RatingBarChangeListener(private val ratingValue: Ref.FloatRef) : RatingBar.OnRatingBarChangeListener {

    override fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
        ratingValue.element = rating
    }
}
