/*
 * Copies every rating change into the shared FloatRef, so its holder can read the latest rating
 * later.
 */
package com.evvirio.aungmyin.ui.activities

import android.widget.RatingBar

import kotlin.jvm.internal.Ref

class RatingChangeListener(private val ratingValue: Ref.FloatRef) :
    RatingBar.OnRatingBarChangeListener {
    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        ratingValue.element = rating
    }

}
