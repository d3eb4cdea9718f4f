// Stand-in for Facebook Account Kit's LoginType: a sign-in service that can't be had here (and is closed). Only
// as much as the app's unused phoneLogin path needs to compile.
package com.facebook.accountkit.ui

enum class LoginType { PHONE }
