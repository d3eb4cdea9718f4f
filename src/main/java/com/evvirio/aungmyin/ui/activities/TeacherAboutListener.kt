/*
 * On click, opens TeacherAboutActivity with the first trainer of the activity's loaded course
 * detail.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.Intent
import android.view.View

class TeacherAboutListener(private val callback: CourseDetailLoadCallback) : View.OnClickListener {
    override fun onClick(p0: View?) {
        val intent = Intent(callback.activity, TeacherAboutActivity::class.java)
        // trainer must be non-null and non-empty here.
        intent.putExtra("teacher", callback.activity.courseDetail.trainer!![0])
        callback.activity.startActivity(intent)
    }
}
