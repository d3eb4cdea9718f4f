/*
 * Starts TeacherAboutActivity on click, passing the course's first trainer as the "teacher" extra.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.Intent
import android.view.View

class TeacherAboutClickListener (private val callback : LoadCourseDetailCallback): View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(callback.activity, TeacherAboutActivity::class.java)
        // Throws if trainer is null or empty.
        intent.putExtra("teacher", callback.activity.courseDetail.trainer!![0])
        callback.activity.startActivity(intent)
    }

}
