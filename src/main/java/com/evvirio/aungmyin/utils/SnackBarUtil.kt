/*
 * Shows Material snackbars anchored to one stored view, as a short message, a long message, or a
 * short message with a Dismiss action.
 */
package com.evvirio.aungmyin.utils

import android.view.View
import com.google.android.material.snackbar.Snackbar

class SnackBarUtil(view: View?) {

    /**
     * The `!!` throws NullPointerException when the constructor gets a null view, so every
     * snackbar method starts from a non-null view.
     */
    var mView: View? = view!!

    fun shortSnackBar(str: String) {
        Snackbar.make(mView!!, str, Snackbar.LENGTH_SHORT)
            .show()
    }

    fun longSnackBar(str: String) {
        Snackbar.make(mView!!, str, Snackbar.LENGTH_LONG)
            .show()
    }

    fun snackBarWithAction(strForShow: String) {
        val snackBar = Snackbar.make(mView!!, strForShow, Snackbar.LENGTH_SHORT)
        snackBar.setAction("Dismiss") {
            snackBar.dismiss()
        }
        snackBar.show()
    }

}
