/*
 * Click listener that closes the dialog it was given whenever the view is tapped.
 */
package com.evvirio.aungmyin.ui.activities

import android.app.Dialog
import android.view.View

class AlertDismissClickListener(private val builder: Dialog): View.OnClickListener{
    override fun onClick(v: View?) {
        builder.dismiss()
    }
}
