// Stand-in for the Facebook SDK's FacebookException: a sign-in service that can't be had here.
package com.facebook

open class FacebookException(message: String?) : RuntimeException(message)
