/*
 * Builds shared dialogs: a non-cancelable alert that reports the button press through
 * MyDialogCallback, and a blocking loading dialog that the caller must dismiss.
 */
package com.evvirio.aungmyin.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Build

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog

import com.evvirio.aungmyin.R

object MyDialogUty {

    /**
     * Receives the action tag, whether the positive button was pressed, and requireData passed
     * through unchanged.
     */
    interface MyDialogCallback<T> {
        fun myDialogCallback(action: T, pressOk: Boolean, requireData: String?)
    }

    fun alertDialogDefault(
            activity: Activity,
            myDialogCallback: MyDialogCallback<String>? = null,
            action: String? = null,
            title: String,
            message: String,
            positive: String,
            negative: String? = null,
            requireData: String? = null
    ) {

        // The styled builder is used only on API 21 and above.
        val builder: AlertDialog.Builder = if (Build.VERSION.SDK_INT >= 21)
            AlertDialog.Builder(activity, R.style.MyAppCompatDialog)
        else
            AlertDialog.Builder(activity)
        builder.setTitle(title)
        builder.setCancelable(false)
        builder.setMessage(message)
        builder.setPositiveButton(positive) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            // The dialog is dismissed before the callback runs. action.toString() sends the text
            // "null" when no action was given.
            myDialogCallback?.myDialogCallback(action.toString(),true,requireData)
        }
        // Without negative text the dialog has only one button, so the callback can only receive
        // pressOk = true.
        if (negative != null) {
            builder.setNegativeButton(negative) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                myDialogCallback?.myDialogCallback(action.toString(),false,requireData)
            }
        }
        builder.show()
    }

    /**
     * The dialog is shown before it is returned and cannot be cancelled, so it stays until the
     * caller dismisses it.
     */
    fun showLoadingDialog(context: Context): AppCompatDialog {
        val dialog = AppCompatDialog(context, R.style.MyAppCompatLoadingDialog)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_loading)
        dialog.show()
        return dialog
    }

}
