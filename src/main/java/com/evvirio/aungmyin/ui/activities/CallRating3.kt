/*
 * Handles the rating reply for the course detail screen. It reloads the course detail for every
 * reply, and when the message mentions an expired subscription it also shows a dialog whose Ok
 * hides the rating row.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewobjects.RatingModel

import io.reactivex.functions.Consumer

class CallRating3 (private val activity : CourseDetailActivity): Consumer<RatingModel> {
    override fun accept(rating: RatingModel?) {
        activity.loadCourseDetailData()
        // A null reply throws here, and the match is a case-sensitive substring of the message
        // text.
        if(rating!!.message.toString().contains("subscription expired")) {
            AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(rating.message)
                .setPositiveButton("Ok",object : DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        val ll :LinearLayout = activity.findViewById(R.id.llRating)
                        ll.visibility = View.GONE
                    }

                })
                .show()
        }
    }

}
