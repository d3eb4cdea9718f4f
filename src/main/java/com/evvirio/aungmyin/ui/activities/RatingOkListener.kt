/*
 * Hides the llRating layout in the consumer's activity when any dialog button is pressed; the
 * button index is ignored.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout

import com.evvirio.aungmyin.R

class RatingOkListener(val consumer: CallRatingSuccessConsumer) : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface?, p1: Int) {
        val llRating = consumer.activity.findViewById<LinearLayout>(R.id.llRating)
        // GONE also frees the layout's space.
        llRating.visibility = View.GONE
    }
}
