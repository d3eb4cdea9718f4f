package com.evvirio.aungmyin.ui.activities

import android.view.View

/**
 * A shared stateless listener. Setting it makes a view clickable, so taps stop there with no
 * action.
 */
object EmptyClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        // Consumes the click without any action
    }
}
