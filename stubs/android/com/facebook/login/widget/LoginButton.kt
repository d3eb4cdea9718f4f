// Stand-in for the Facebook SDK's LoginButton: a sign-in service that can't be had here. A plain Button for
// layouts; a click logs in through the LoginManager stand-in, from the activity the button sits in.
package com.facebook.login.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.widget.Button
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class LoginButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    private var permissions: List<String> = emptyList()

    init {
        if (text.isNullOrEmpty()) text = "Continue with Facebook"
        setOnClickListener { LoginManager.getInstance().logInWithReadPermissions(activity(), permissions) }
    }

    fun setReadPermissions(permissions: List<String>) {
        this.permissions = permissions
    }

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        LoginManager.getInstance().registerCallback(callbackManager, callback)
    }

    private fun activity(): Activity {
        var c = context
        while (c !is Activity && c is ContextWrapper) c = c.baseContext
        return c as Activity
    }
}
