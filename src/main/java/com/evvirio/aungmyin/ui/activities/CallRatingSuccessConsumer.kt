/*
 * Handles the rating reply for the certificate course screen: an expired subscription gets a
 * dialog that cannot be cancelled, and any other reply reloads the course detail.
 */
package com.evvirio.aungmyin.ui.activities

import androidx.appcompat.app.AlertDialog

import com.evvirio.aungmyin.viewobjects.RatingModel

import io.reactivex.functions.Consumer

class CallRatingSuccessConsumer(val activity: CertificateCourseDetailActivity) : Consumer<RatingModel> {
    override fun accept(rating: RatingModel) {
        // An expired subscription is reported in the message; otherwise refresh the course detail
        if (rating.message.toString().contains("subscription expired"))
            // What Ok does is left to RatingOkListener, which is given this consumer.
            AlertDialog.Builder(activity).setCancelable(false)
                    .setMessage(rating.message)
                    .setPositiveButton("Ok", RatingOkListener(this))
                    .show()
        else
            activity.loadCourseDetailData()
    }
}
