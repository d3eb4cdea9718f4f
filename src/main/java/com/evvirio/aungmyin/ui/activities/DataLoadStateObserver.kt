/*
 * Posts ErrorEvent(true) on the default EventBus when a DataLoadState change reports FAILED; every
 * other state, null included, is ignored.
 */
package com.evvirio.aungmyin.ui.activities

import androidx.lifecycle.Observer
import com.evvirio.aungmyin.events.ErrorEvent
import com.evvirio.aungmyin.viewobjects.DataLoadState
import org.greenrobot.eventbus.EventBus

object DataLoadStateObserver : Observer<DataLoadState> {
    override fun onChanged(t: DataLoadState?) {
        when(t){
            DataLoadState.FAILED ->{
                EventBus.getDefault().post(ErrorEvent(true))
            }
            DataLoadState.LOADED->{
                // Nothing to do once loaded
            }
            else -> {}
        }
    }
}
