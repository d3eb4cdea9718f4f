// Stand-in for Firebase Analytics' FirebaseAnalytics: a cloud service that can't be had here. It logs nothing.
@file:Suppress("UNUSED_PARAMETER")

package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics private constructor() {
    companion object {
        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = FirebaseAnalytics()
    }
}
