// Stand-in for the Facebook SDK's AccessToken: a sign-in service that can't be had here. The token is the one
// the sign-in stand-in hands out, "stub-fb:<email>", which the backend stand-in accepts for that account.
package com.facebook

class AccessToken(val token: String) {
    companion object {
        private var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current

        @JvmStatic
        fun setCurrentAccessToken(accessToken: AccessToken?) {
            current = accessToken
        }
    }
}
