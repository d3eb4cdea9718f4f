/*
 * Forwards a view click to clickBuy on the callback's activity.
 */
package com.evvirio.aungmyin.ui.activities

import android.view.View

class BuyClickListener(private val callback: LoadCourseDetailCallback) : View.OnClickListener {
    override fun onClick(p0: View?) {
        callback.activity.clickBuy()
    }
}
