/*
 * Forwards any click on the view to subscribeBtnClick on the callback's activity.
 */
package com.evvirio.aungmyin.ui.activities

import android.view.View

class SubscribeClickListener (private val callback : CourseDetailLoadCallback): View.OnClickListener {
    override fun onClick(v: View?) {
        callback.activity.subscribeBtnClick()
    }
}
