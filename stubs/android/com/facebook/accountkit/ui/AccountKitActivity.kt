// Stand-in for Facebook Account Kit's AccountKitActivity: a sign-in service that can't be had here (and is
// closed). Only as much as the app's unused phoneLogin path needs to compile; nothing starts it.
package com.facebook.accountkit.ui

import android.app.Activity

class AccountKitActivity : Activity() {
    enum class ResponseType { TOKEN }

    companion object {
        const val ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration"
    }
}
