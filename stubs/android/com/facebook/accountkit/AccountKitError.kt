// Stand-in for Facebook Account Kit's AccountKitError: a sign-in service that can't be had here (and is closed).
// Only as much as the app's unused phoneLogin path needs to compile.
package com.facebook.accountkit

class AccountKitError(val errorType: Type) {
    class Type(val message: String)
}
