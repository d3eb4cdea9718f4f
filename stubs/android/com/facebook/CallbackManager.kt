// Stand-in for the Facebook SDK's CallbackManager: a sign-in service that can't be had here. It hands the
// activity result of the sign-in screen to the callback registered for its request code.
package com.facebook

import android.content.Intent

class CallbackManager private constructor() {
    private val callbacks = HashMap<Int, (resultCode: Int, data: Intent?) -> Unit>()

    internal fun registerCallback(requestCode: Int, callback: (resultCode: Int, data: Intent?) -> Unit) {
        callbacks[requestCode] = callback
    }

    /** True when the request code is one of its own. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val callback = callbacks[requestCode] ?: return false
        callback(resultCode, data)
        return true
    }

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManager()
    }
}
