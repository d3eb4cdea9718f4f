// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: a cloud service that can't be had here. Settings and
// subscribed topics are recorded in the app's SharedPreferences ("stub_firebase_messaging": "auto_init",
// "topics").
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import stubs.applicationContext

class FirebaseMessaging private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("stub_firebase_messaging", Context.MODE_PRIVATE)

    var isAutoInitEnabled: Boolean
        get() = prefs.getBoolean("auto_init", true)
        set(value) = prefs.edit().putBoolean("auto_init", value).apply()

    fun subscribeToTopic(topic: String): Task<Void> {
        val topics = prefs.getStringSet("topics", emptySet())!! + topic
        prefs.edit().putStringSet("topics", topics).apply()
        return Tasks.forResult(null)
    }

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseMessaging = FirebaseMessaging(applicationContext())
    }
}
