/*
 * Dismisses the given dialog when any view using this listener is clicked.
 */
package com.evvirio.aungmyin.ui.fragments

import android.app.Dialog
import android.view.View

class RedeemDialogDismissListener(val dialog: Dialog):View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
