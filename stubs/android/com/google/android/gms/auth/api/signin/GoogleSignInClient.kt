// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth): a sign-in service that can't be had
// here. Its sign-in intent opens the stand-ins' own sign-in screen; nothing is cached, so signing out has
// nothing to clear.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import stubs.StubSignInActivity

class GoogleSignInClient internal constructor(private val activity: Activity) {
    val signInIntent: Intent
        get() = StubSignInActivity.intent(activity, "Google")

    fun signOut(): Task<Void> = Tasks.forResult(null)
}
