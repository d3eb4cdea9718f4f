// Stand-in for Facebook Account Kit's AccountKitLoginResult: a sign-in service that can't be had here (and is
// closed). Only as much as the app's unused phoneLogin path needs to compile.
package com.facebook.accountkit

import android.os.Parcelable

interface AccountKitLoginResult : Parcelable {
    val accessToken: String?
    val error: AccountKitError?

    fun wasCancelled(): Boolean
}
