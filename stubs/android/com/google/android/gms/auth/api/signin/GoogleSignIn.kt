// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth): a sign-in service that can't be had here.
// The account comes from the stand-ins' own sign-in screen; its id token is "stub-google:<email>", which the
// backend stand-in accepts for that account. GoogleSignInOptions, GoogleSignInAccount, Task and ApiException are
// the real play-services classes.
@file:Suppress("UNUSED_PARAMETER")

package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import stubs.StubSignInActivity

object GoogleSignIn {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED: the screen was left without an account. */
    private const val SIGN_IN_CANCELLED = 12501

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(activity)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra(StubSignInActivity.EXTRA_ACCOUNT)
            ?: return Tasks.forException(ApiException(Status(SIGN_IN_CANCELLED)))
        // The account's package-private constructor: version 3, id, id token, e-mail, display name, photo,
        // server auth code, expiry (seconds), obfuscated id, granted scopes, given name, family name.
        val account = GoogleSignInAccount(
            3, email, "stub-google:$email", email, email.substringBefore('@'), null, null,
            System.currentTimeMillis() / 1000 + 3600, email, emptyList(), null, null
        )
        return Tasks.forResult(account)
    }
}
