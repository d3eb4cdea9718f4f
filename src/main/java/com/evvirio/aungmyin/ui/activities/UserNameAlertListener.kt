/*
 * On click, asks the user whether to edit the profile user name saved in Pref before going on.
 * Each message is built from a Myanmar and a default string passed through MmUtils.convert, then
 * parsed as HTML. Yes always opens ProfileEditActivity for a result. No, offered only when a name
 * exists, opens QuestionNAnswerActivity for the current course.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.getNoText
import com.evvirio.aungmyin.utils.getYesText
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref

class UserNameAlertListener(private val callback: LoadCourseDetailCallback) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // A null profile makes the name null, which also selects the forced variant below.
        val profile = Pref(callback.activity).userProfile
        // From API 24 the COMPACT mode flag is passed; older releases only have the
        // single-argument fromHtml.
        val messageText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(MmUtils(callback.activity).convert(callback.activity.getString(R.string.edit_user_name_alert_mm, profile?.name), callback.activity.getString(R.string.edit_user_name_alert, profile?.name)), Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(MmUtils(callback.activity).convert(callback.activity.getString(R.string.edit_user_name_alert_mm, profile?.name), callback.activity.getString(R.string.edit_user_name_alert, profile?.name)))
        }

        // Both texts are built before the branch, but only one is set on the dialog.
        val messageForceText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(MmUtils(callback.activity).convert(callback.activity.getString(R.string.edit_user_name_force_alert_mm, profile?.name), callback.activity.getString(R.string.edit_user_name_force_alert, profile?.name)), Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(MmUtils(callback.activity).convert(callback.activity.getString(R.string.edit_user_name_force_alert_mm, profile?.name), callback.activity.getString(R.string.edit_user_name_force_alert, profile?.name)))
        }

        // Back presses and outside touches cannot dismiss the dialog, so a button must be chosen.
        val builder = AlertDialog.Builder(callback.activity).setCancelable(false)
                .setPositiveButton(getYesText(callback.activity), object : DialogInterface.OnClickListener {
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        val profileIntent = Intent(callback.activity, ProfileEditActivity::class.java)
                        profileIntent.putExtra("edit", "user_name")
                        // The outcome returns to the activity's onActivityResult with
                        // requestUserNameEditAction as the request code.
                        callback.activity.startActivityForResult(profileIntent, callback.activity.requestUserNameEditAction)
                    }
                })
        // Without a user name only editing is offered; otherwise the user may go on to the questions
        if (profile?.name == null) {
            builder.setMessage(messageForceText)
        } else {
            builder.setMessage(messageText)
            builder.setNegativeButton(getNoText(callback.activity), object : DialogInterface.OnClickListener {
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    val questionIntent = Intent(callback.activity, QuestionNAnswerActivity::class.java)
                    // Course id and name are read from the activity when No is tapped, not when
                    // the dialog is built.
                    questionIntent.putExtra("course_id", callback.activity.courseId)
                    questionIntent.putExtra("course_name", callback.activity.courseName)
                    callback.activity.startActivity(questionIntent)
                }
            })
        }
        // show() creates and displays the dialog in one call.
        builder.show()
    }
}
