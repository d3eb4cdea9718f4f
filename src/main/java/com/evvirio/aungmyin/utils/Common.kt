/*
 * Shared UI and input helpers: a short click lock for views, a non-cancelable loading dialog
 * showing a message, and a phone-number format check; each View or Context extension only forwards
 * to the plain function.
 */
package com.evvirio.aungmyin.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.evvirio.aungmyin.R

fun avoidDoubleClicks(view: View) {
    // A view that is already unclickable is left alone, so repeated taps inside the lock period
    // never queue extra re-enable calls.
    if (!view.isClickable) return
    view.isClickable = false
    // Clicking is restored 1200 ms later on the view's own message queue.
    view.postDelayed({ view.isClickable = true }, 1200)
}
@JvmName("avoidDoubleClicksOn") fun View.avoidDoubleClicks() = avoidDoubleClicks(this)

fun showLoadingDialog(context: Context, str: String): AlertDialog {
    val builder = AlertDialog.Builder(context)
    val inflater = LayoutInflater.from(context)
    val dialogView = inflater.inflate(R.layout.loading_progresss_dialog, null)
    val tvDialogMsg = dialogView.findViewById(R.id.tv_dialog_text) as TextView
    tvDialogMsg.text = str
    // Not cancelable, so back presses and outside taps leave it open; the caller must dismiss the
    // returned dialog.
    builder.setCancelable(false)
    if (dialogView.parent != null) {
        (dialogView.parent as ViewGroup).removeView(dialogView)
    }
    builder.setView(dialogView)
    val dialog = builder.create()
    dialog.show()
    dialog.window?.let {
        val lp = WindowManager.LayoutParams()
        // Copying the current attributes first means only width and height change below.
        lp.copyFrom(it.attributes)
        // Width is a fixed 700 pixels, while height follows the content.
        lp.width = 700
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window?.attributes = lp
    }
    return dialog
}
@JvmName("showLoadingDialogOn") fun Context.showLoadingDialog(str: String): AlertDialog = showLoadingDialog(this, str)

fun isValidPhoneNoFormat(phoneNoStr: String) : Boolean {
    // First char 0 or 9, then an optional plus, then 8 to 10 digits; for example "0912345678" is 0
    // followed by nine digits and matches.
    val regex = "^[09][+]?[0-9]{8,10}\$"
    return regex.toRegex().matches(phoneNoStr)
}
