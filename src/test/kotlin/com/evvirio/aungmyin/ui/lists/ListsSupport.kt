package com.evvirio.aungmyin.ui.lists

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evvirio.aungmyin.TestBackend
import com.evvirio.aungmyin.database.DownloadVideoDatabase
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.stubserver.StubServer
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.Date
import java.util.UUID
import kotlin.concurrent.thread

/** Helpers of the list, quiz and blog tests. */
internal object ListsSupport {
    init {
        TestBackend.server
    }

    val app: Application get() = RuntimeEnvironment.getApplication()
    fun api(): ELearningApi = ELearningApi.create(app)
    fun bearer() = "Bearer " + Pref(app).getToken()
    fun json(o: JSONObject): RequestBody = RequestBody.create(MediaType.parse("application/json"), o.toString())

    /** A new account of its own, signed in as the app keeps it (token, and the user code MainActivity stores). */
    fun newAccount(): String {
        val email = "u" + UUID.randomUUID().toString().take(8) + "@example.com"
        val reg = JSONObject().put("email", email).put("name", "Tester").put("password", "secret123")
        Pref(app).setToken(api().registerUser(json(reg)).execute().body()!!.token)
        Pref(app).setUserCode(api().getUserProfile(bearer()).execute().body()!!.userCode!!)
        return email
    }

    /** The account played this lecture, as the player reports it. */
    fun played(lectureId: Int, seconds: Int = 65) =
        api().sendPlayedVideo(json(JSONObject().put("content_id", lectureId).put("current_progress", seconds)), bearer()).execute()

    /** A downloaded lecture of [course], as the lecture screen leaves it: its file, and its row for this user. */
    fun download(course: String, id: String, name: String, ext: String = "mp4"): File {
        val file = File(app.filesDir, "documents/data/$name.$ext").apply { parentFile!!.mkdirs(); writeText("x") }
        val row = DownloadVideoObject(id, Pref(app).getUserCode(), 1, course, course, "Trainer", "Trainer", "",
            name, name, file.absolutePath, false, "01:00", false, Date())
        thread { DownloadVideoDatabase.getInstance(app)!!.downloadVideoDao().insert(row) }.join()
        return file
    }

    /** Runs the main looper, its clock moving, until [done] holds (layout passes and posted work included). */
    fun until(timeoutMs: Long = 15000, done: () -> Boolean) =
        TestBackend.idleUntil(timeoutMs) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /** The rows a list shows, after a layout pass. */
    fun ViewGroup.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return (0 until childCount).map { getChildAt(it) }
    }

    fun Intent.screen() = component!!.className.substringAfterLast('.')

    /** The screen [T] started with [intent] and shown. */
    inline fun <reified T : Activity> open(intent: Intent = Intent(app, T::class.java)): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    fun dialogMessage(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** The backend unreachable while [block] runs (its port closed), then serving again on the same port. */
    fun backendDown(block: () -> Unit) {
        val server = TestBackend.server
        val port = server.port
        server.stop()
        try {
            block()
        } finally {
            StubServer::class.java.getDeclaredField("requestedPort").apply { isAccessible = true }.setInt(server, port)
            server.start()
        }
    }
}
