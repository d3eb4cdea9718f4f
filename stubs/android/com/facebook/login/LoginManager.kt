// Stand-in for the Facebook SDK's LoginManager: a sign-in service that can't be had here. Logging in opens the
// stand-ins' own sign-in screen; the e-mail it returns becomes the access token "stub-fb:<email>", which the
// backend stand-in accepts for that account.
@file:Suppress("UNUSED_PARAMETER")

package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import stubs.StubSignInActivity

class LoginManager private constructor() {
    /** The permissions are granted with the account: the screen asks only for the e-mail. */
    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        activity.startActivityForResult(StubSignInActivity.intent(activity, "Facebook"), REQUEST_CODE)
    }

    fun logOut() {
        AccessToken.setCurrentAccessToken(null)
    }

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        callbackManager.registerCallback(REQUEST_CODE) { resultCode, data -> onActivityResult(resultCode, data, callback) }
    }

    private fun onActivityResult(resultCode: Int, data: Intent?, callback: FacebookCallback<LoginResult>) {
        val email = data?.getStringExtra(StubSignInActivity.EXTRA_ACCOUNT)
        if (resultCode != Activity.RESULT_OK || email == null) {
            callback.onCancel()
            return
        }
        val accessToken = AccessToken("stub-fb:$email")
        AccessToken.setCurrentAccessToken(accessToken)
        callback.onSuccess(LoginResult(accessToken))
    }

    companion object {
        /** The Facebook SDK's own login request code, apart from the codes the app uses. */
        private const val REQUEST_CODE = 64206
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
