// Stand-in for Facebook Account Kit's AccountKitConfiguration: a sign-in service that can't be had here (and is
// closed). Only as much as the app's unused phoneLogin path needs to compile.
package com.facebook.accountkit.ui

import java.io.Serializable

class AccountKitConfiguration private constructor(
    val loginType: LoginType,
    val responseType: AccountKitActivity.ResponseType
) : Serializable {
    class AccountKitConfigurationBuilder(
        private val loginType: LoginType,
        private val responseType: AccountKitActivity.ResponseType
    ) {
        fun build(): AccountKitConfiguration = AccountKitConfiguration(loginType, responseType)
    }
}
