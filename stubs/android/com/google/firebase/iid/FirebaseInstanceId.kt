// Stand-in for Firebase Instance ID's FirebaseInstanceId: a cloud service that can't be had here. The token is
// local: made once and kept in the app's SharedPreferences.
package com.google.firebase.iid

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import stubs.applicationContext
import java.util.UUID

class FirebaseInstanceId private constructor(private val context: Context) {
    val instanceId: Task<InstanceIdResult>
        get() {
            val prefs = context.getSharedPreferences("stub_firebase_iid", Context.MODE_PRIVATE)
            val stored = prefs.getString("token", null)
                ?: "stub-iid:${UUID.randomUUID()}".also { prefs.edit().putString("token", it).apply() }
            return Tasks.forResult(object : InstanceIdResult {
                override val token = stored
            })
        }

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseInstanceId = FirebaseInstanceId(applicationContext())
    }
}
