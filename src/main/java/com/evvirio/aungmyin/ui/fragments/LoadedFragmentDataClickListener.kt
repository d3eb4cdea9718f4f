/*
 * Posts a new LoadedFragmentDataEvent on the default EventBus each time a view using this shared
 * listener is clicked.
 */
package com.evvirio.aungmyin.ui.fragments

import android.view.View
import com.evvirio.aungmyin.events.LoadedFragmentDataEvent
import org.greenrobot.eventbus.EventBus

object LoadedFragmentDataClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        EventBus.getDefault().post(LoadedFragmentDataEvent())
    }
}
