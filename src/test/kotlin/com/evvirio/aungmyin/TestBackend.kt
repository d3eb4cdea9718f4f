package com.evvirio.aungmyin

import android.content.Context
import android.os.Looper
import com.evvirio.aungmyin.stubserver.StubServer
import com.evvirio.aungmyin.utils.Pref
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The backend stand-in, started once in this process on a free port; the app reaches it through
 * the "aungmyin.baseUrl" setting (unless one is given), set before ELearningApi is first loaded.
 */
object TestBackend {
    val server: StubServer = StubServer(0).start()

    init {
        if (System.getProperty("aungmyin.baseUrl") == null) System.setProperty("aungmyin.baseUrl", server.baseUrl)
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Logs in through the backend's own endpoint and returns the token it hands out. */
    fun login(email: String, password: String = "secret123", deviceId: String = "test-device"): String {
        val body = JSONObject().put("email", email).put("password", password)
            .put("device_id", deviceId).put("device_brand", "robolectric").put("device_model", "jvm")
        val request = Request.Builder().url(server.baseUrl + "login")
            .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()
        OkHttpClient().newCall(request).execute().use { return JSONObject(it.body()!!.string()).getString("token") }
    }

    /** Stores a fresh token of the account as the app does after signing in. */
    fun signIn(email: String = "student@example.com"): String = login(email).also { Pref(context).setToken(it) }

    /** Runs the main looper until [done] holds, so that network callbacks reach the app. */
    fun idleUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }
}
