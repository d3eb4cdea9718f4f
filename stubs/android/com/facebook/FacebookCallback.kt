// Stand-in for the Facebook SDK's FacebookCallback: a sign-in service that can't be had here.
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(loginResult: RESULT)

    fun onCancel()

    fun onError(exception: FacebookException)
}
