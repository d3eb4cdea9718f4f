/*
 * Drives the lecture detail screen under Robolectric against TestBackend. Each test signs an
 * account in and reaches the screen by clicking the lecture's row in a LectureRvAdapter bound on a
 * plain host activity. It then presses buttons and checks the started activities, the audio
 * service, the saved files, the Room rows and Pref. The screen is always started through launch,
 * which captures the AudioExoPlayerService intent the screen starts, creates that service by hand
 * and registers its binder, then stores both in the shared service and started fields for the test
 * body. Downloads write into files and are finished by pressing the completion dialog before any
 * check reads the results.
 */
package com.evvirio.aungmyin.ui

import android.Manifest
import android.app.Notification
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.TestBackend
import com.evvirio.aungmyin.adapters.LectureRvAdapter
import com.evvirio.aungmyin.database.DownloadVideoDatabase
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.services.AudioExoPlayerService
import com.evvirio.aungmyin.stubserver.Store
import com.evvirio.aungmyin.stubserver.StubServer
import com.evvirio.aungmyin.ui.activities.AudioPlayActivity
import com.evvirio.aungmyin.ui.activities.DownloadedVideoListActivity
import com.evvirio.aungmyin.ui.activities.LectureDetailActivity
import com.evvirio.aungmyin.ui.activities.PdfViewerActivity
import com.evvirio.aungmyin.ui.activities.VideoPlayActivity
import com.evvirio.aungmyin.ui.plan.PackageActivity
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.viewobjects.Audio
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject
import com.evvirio.aungmyin.viewobjects.Lecture
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.exoplayer2.ui.PlayerView
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class LectureDetailActivityTest {
    /**
     * The Robolectric application; Pref, the database and every file check use it as their
     * context.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so each access rebuilds the path from the current
     * test's filesDir. The download tests expect files here named by lecture title plus extension.
     */
    private val files get() = File(app.filesDir, "documents/data")
    /**
     * Set by launch: the service instance created for the latest screen and the intent the screen
     * started it with. Read them only after open or launch, because every later launch overwrites
     * both.
     */
    private lateinit var service: AudioExoPlayerService
    private lateinit var started: Intent

    /** Each test has its own files, so the database opens there. */
    @Before
    fun freshDatabase() = DownloadVideoDatabase.destroyInstance()

    /** Signs in and opens the lecture from its row in the course's lecture list, as the course screen does. */
    private fun open(email: String, courseId: Int, lectureId: Int, edit: Lecture.() -> Unit = {}): LectureDetailActivity {
        // The profile is fetched with the same token, so Pref holds this account's user code,
        // which the download checks later read back through Pref(app).userCode.
        val token = TestBackend.signIn(email)
        val api = ELearningApi.create(app)
        Pref(app).setUserCode(api.getUserProfile("Bearer $token").execute().body()!!.userCode!!)
        val detail = api.getCourseDetail("$courseId", "Bearer $token").execute().body()!!
        // first throws when no section holds lectureId, so a wrong id fails here instead of inside
        // the screen.
        val section = detail.sections!!.first { s -> s.lectures!!.any { it.id == lectureId } }
        // edit runs on the lecture object before the row is bound, so a test can change a field
        // such as audioPath and the adapter passes on the changed lecture.
        section.lectures!!.first { it.id == lectureId }.edit()
        // The host activity only gives the row a context to start from; the intent its click
        // starts is read back from the host.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val rows = LectureRvAdapter().apply { setDataList(host, detail, null, null, false, section) }
        val row = rows.onCreateViewHolder(FrameLayout(host), 0)
        // The row is bound at the lecture's own index within its section, so the click sends that
        // lecture and not its neighbour.
        rows.onBindViewHolder(row, section.lectures!!.indexOfFirst { it.id == lectureId })
        row.itemView.performClick()
        return launch(shadowOf(host).nextStartedActivity)
    }

    /** Starts the screen; the audio service it starts is run and bound as the system would. */
    private fun launch(intent: Intent): LectureDetailActivity {
        // Cleared first so the next started service is the one this screen's create starts, not
        // one left over from an earlier launch in the same test.
        shadowOf(app).clearStartedServices()
        val controller = Robolectric.buildActivity(LectureDetailActivity::class.java, intent).create()
        started = shadowOf(app).nextStartedService
        // The service is built from the same intent and given onCreate and onStartCommand with
        // flags 0 and start id 1, as the system would after startService.
        service = Robolectric.buildService(AudioExoPlayerService::class.java, started).create().startCommand(0, 1).get()
        // Registers this instance's binder for the service component, so when the screen binds
        // during start it receives this service and tests can compare players with service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioExoPlayerService::class.java), service.onBind(started))
        // The lifecycle runs through visible, then idleUntil waits until the screen's
        // audioExoPlayerService field is set, because the bind callback arrives only after the
        // looper runs.
        return controller.start().postCreate(null).resume().visible().get().also { a -> TestBackend.idleUntil { a.audioExoPlayerService != null } }
    }

    private fun LectureDetailActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun LectureDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    private fun LectureDetailActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** Presses the button of the dialog shown when a download completes. */
    private fun confirmDownload() {
        // The download finishes in the background, so this polls until the latest dialog is an
        // AlertDialog that is showing and has a visible positive button; dialogs without one are
        // passed over.
        var button: View? = null
        TestBackend.idleUntil {
            button = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
                ?.getButton(DialogInterface.BUTTON_POSITIVE)?.takeIf { it.visibility == View.VISIBLE }
            button != null
        }
        button!!.performClick()
        // Idles the main looper so whatever the button posts, such as starting the PDF viewer, has
        // run before the test checks it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Answers the screen's last permission request with one DENIED result under its own request
     * code, as the system would after the user refuses.
     */
    private fun deny(activity: LectureDetailActivity) = shadowOf(activity).lastRequestedPermission.let {
        activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
    }

    private fun roomRows(code: String, done: (List<DownloadVideoObject>) -> Boolean): List<DownloadVideoObject> {
        var rows = emptyList<DownloadVideoObject>()
        // Room's LiveData delivers on the main looper, so the observer copies each emission into
        // rows and idleUntil keeps the looper running until done accepts them.
        DownloadVideoDatabase.getInstance(app)!!.downloadVideoDao().getAllDownloadedVideo(code).observeForever { rows = it }
        TestBackend.idleUntil { done(rows) }
        return rows
    }

    /** Lectures the backend stand-in has recorded as downloaded by the account. */
    private fun serverDownloads(email: String): Set<Int> {
        // store is a private field of the server, so reflection reads it.
        val store = StubServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(TestBackend.server) as Store
        // The set is copied inside synchronized(store), so it is not read while another thread
        // holding that monitor changes it.
        return synchronized(store) { store.byEmail(email).downloads.toSet() }
    }

    /**
     * nanoTime makes each address unique, so tests that count downloads start from an account with
     * none; the register response is closed unread.
     */
    private fun newAccount(): String = "learner${System.nanoTime()}@example.com".also { email ->
        val body = JSONObject().put("name", "Learner").put("email", email).put("password", "secret123").toString()
        OkHttpClient().newCall(Request.Builder().url(TestBackend.server.baseUrl + "register")
            .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().close()
    }

    /** A download as the lecture screen records it, of the lecture named as [file] is. */
    private fun saved(id: String, file: File) = DownloadVideoObject(id, "AM00003", 1L, "Starting a Small Business", "", "", "", "",
        file.nameWithoutExtension, "", file.absolutePath, false, "", false, null)

    /**
     * Collects the text of every TextView under v depth-first in child order; leaves that are not
     * TextViews add nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun entitledLectureShowsTitleTrainerAndDuration() {
        // Lecture 102 of course 1, opened by an account entitled to it.
        val activity = open("subscriber@example.com", 1, 102)
        assertEquals("Your first plan", activity.text(R.id.tv_lecture_detail_title))
        assertEquals("U Aung Min", activity.text(R.id.tv_lecture_trainer))
        assertEquals("05:10 min", activity.text(R.id.tv_lecture_detail_duration))
    }

    @Test
    fun playVideoFetchesThePathAndStartsThePlayer() {
        val activity = open("subscriber@example.com", 1, 102)
        activity.click(R.id.btn_video)
        // The video path is fetched over the network, so the test waits for the started activity
        // instead of reading it at once.
        TestBackend.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, next.component!!.className)
        assertTrue(next.getStringExtra("video_url")!!.endsWith("/files/video/102/index.m3u8"))
        assertEquals("Your first plan", next.getStringExtra("video_title"))
        assertEquals(1L, next.getLongExtra("course_id", -1))
        // Starting video playback is expected to stop the audio service.
        assertEquals(AudioExoPlayerService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun unentitledUserGetsTheSubscribeOutcomes() {
        // student is not entitled to lecture 102: the PDF button goes to PackageActivity at once,
        // while the video button first asks the backend and then finishes the screen.
        val activity = open("student@example.com", 1, 102)
        activity.click(R.id.iv_pdf)
        assertEquals(PackageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.click(R.id.btn_video)
        TestBackend.idleUntil { activity.isFinishing }
        assertEquals(PackageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The Elvis operator makes a null token count as empty, so the check only needs no token
        // to remain.
        assertEquals("", Pref(app).getToken() ?: "")
    }

    @Test
    fun playAudioUsesTheBoundServicesPlayer() {
        val activity = open("subscriber@example.com", 1, 103)
        activity.click(R.id.btn_audio)
        val player = service.getPlayerInstance()
        // The view must hold the very player the bound service owns, not a second one.
        assertSame(player, activity.audioPlayerView.player)
        assertEquals(View.VISIBLE, activity.audioPlayerView.visibility)
        assertTrue(player.currentMediaItem!!.playbackProperties!!.uri.toString().endsWith("/files/audio/103.mp3"))
    }

    @Test
    fun downloadVideoSavesRecordsAndNotifiesTheServer() {
        // A fresh account, so the server's download set starts empty and any recorded download
        // comes from this test.
        val email = newAccount()
        // Granted before opening, so the download starts without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open(email, 2, 106)
        activity.click(R.id.btn_download_video)
        confirmDownload()
        assertTrue(File(files, "Saving files.mp4").length() > 0)
        // roomRows waits for a non-empty list; single also fails if a duplicate row was written.
        assertEquals("video_106", roomRows(Pref(app).userCode!!) { it.isNotEmpty() }.single().id)
        assertEquals(listOf("video_106"), Pref(app).downloadVideos!!.map { it.id })
        assertFalse(activity.shown(R.id.btn_download_video))
        // The server hears of the video download asynchronously, so this polls.
        TestBackend.idleUntil { 106 in serverDownloads(email) }
    }

    @Test
    fun downloadAudioSavesAndRecordsWithoutTellingTheServer() {
        val email = newAccount()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open(email, 2, 105)
        activity.click(R.id.btn_download_audio)
        confirmDownload()
        assertTrue(File(files, "Turning it on.mp3").length() > 0)
        assertEquals("audio_105", roomRows(Pref(app).userCode!!) { it.isNotEmpty() }.single().id)
        assertFalse(activity.shown(R.id.btn_download_audio))
        // Unlike a video download, an audio download leaves the server's download set empty.
        assertTrue(serverDownloads(email).isEmpty())
    }

    @Test
    fun attachmentDownloadsAndOpensInThePdfViewer() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open("subscriber@example.com", 1, 102)
        assertEquals("Download .pdf", activity.text(R.id.iv_pdf))
        activity.click(R.id.iv_pdf)
        confirmDownload()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, next.component!!.className)
        assertEquals(File(files, "Your first plan.pdf").absolutePath, next.getStringExtra("filepath"))
        // The label switches from Download to Open once the file exists in files.
        assertEquals("Open .pdf file", activity.text(R.id.iv_pdf))
    }

    @Test
    fun pdfViewerShowsThePageCountOfAnAttachmentOnTheDevice() {
        files.mkdirs()
        // Copies the server's PDF under the lecture title before opening, so the PDF button opens
        // the viewer directly with no download.
        File(files, "Your first plan.pdf").writeBytes(URL(TestBackend.server.baseUrl.replace("/api/", "/files/pdf/102.pdf")).readBytes())
        val activity = open("subscriber@example.com", 1, 102)
        activity.click(R.id.iv_pdf)
        val viewer = Robolectric.buildActivity(PdfViewerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The page count appears only in text views inside the PDF view, so it is read through
        // texts.
        assertTrue(texts(viewer.findViewById<PDFView>(R.id.pdf_view)).contains("Your first plan.pdf\n1 pages"))
    }

    @Test
    fun nextLecturesListShowsTheFollowingLecturesAndOpensOne() {
        val activity = open("student@example.com", 2, 105)
        val list = activity.findViewById<RecyclerView>(R.id.lv_next_lectures)
        // The next lectures load asynchronously, so this waits for the adapter to hold rows.
        TestBackend.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Next Lectures", activity.text(R.id.tv_next_lectures_title))
        // findViewHolderForAdapterPosition needs a laid-out list, so it is measured and laid out
        // at a fixed 1080 by 1920 first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(listOf("Saving files", "Duration : 03:20"), texts(row).filter { it.isNotEmpty() })
        assertTrue(row.isEnabled)
        row.performClick()
        val next = shadowOf(activity).nextStartedActivity
        // The following lecture, 106, travels as a serializable extra, and the current screen
        // finishes.
        assertEquals(106, (next.getSerializableExtra("lectures") as Lecture).id)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun audioPlayerPlaysFromTheGivenPosition() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open("student@example.com", 2, 105)
        activity.click(R.id.btn_download_audio)
        confirmDownload()
        activity.click(R.id.btn_audio)
        // Playing audio that has already been downloaded stops the service itself.
        assertTrue(shadowOf(service).isStoppedBySelf)
        activity.audioPlayer!!.seekTo(500)
        // A touch at -1,-1 on the player view opens AudioPlayActivity carrying the position seeked
        // to, 500 ms.
        activity.audioPlayerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1f, -1f, 0))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(500L, next.getLongExtra("current_position", -1))
        val audio = Robolectric.buildActivity(AudioPlayActivity::class.java, next).setup().get()
        val player = audio.findViewById<PlayerView>(R.id.player_view_audio).player!!
        // Uses >= because the new player may already have moved past 500 by the time it is read.
        assertTrue(player.currentPosition >= 500L)
        assertTrue(player.currentMediaItem!!.playbackProperties!!.uri.toString().endsWith("/files/audio/105.mp3"))
    }

    @Test
    fun audioServiceNotificationReopensTheLecture() {
        val activity = open("student@example.com", 1, 101)
        activity.click(R.id.btn_audio)
        // The foreground notification is posted only after playback starts, so this polls.
        TestBackend.idleUntil { shadowOf(service).lastForegroundNotification != null }
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Welcome", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // Launching the notification's content intent replaces service and started, so the
        // course_id check reads the new start intent.
        val reopened = launch(shadowOf(notification.contentIntent).savedIntent)
        assertEquals("Welcome", reopened.text(R.id.tv_lecture_detail_title))
        assertEquals(1L, started.getLongExtra("course_id", -1))
    }

    @Test
    fun audioServiceGetsTheStreamOnlyWhenEntitled() {
        // markSubscribed makes the new account a subscriber before the loop runs.
        val subscriber = newAccount().also { TestBackend.server.markSubscribed(it) }
        // paid lecture, preview lecture, free course, the same paid lecture once subscribed
        for ((email, course, lecture, entitled) in listOf(listOf("student@example.com", 1, 104, false),
                listOf("student@example.com", 1, 101, true), listOf("student@example.com", 2, 105, true), listOf(subscriber, 1, 104, true))) {
            // The components of a List of Any are typed Any, hence the casts.
            val activity = open(email as String, course as Int, lecture as Int)
            // Entitlement shows in whether the service got the lecture's stream URL; the button
            // and the player must then follow the same flag.
            assertEquals(entitled, (started.getSerializableExtra("audio") as Audio).url.endsWith("/files/audio/$lecture.mp3"))
            activity.click(R.id.btn_audio)
            assertEquals(entitled, activity.shown(R.id.btn_audio))
            assertEquals(entitled, activity.audioPlayerView.player != null)
        }
    }

    @Test
    fun downloadedCopiesAreFoundOnReopening() {
        files.mkdirs()
        val mp3 = File(files, "Cash flow.mp3")
        listOf("Cash flow.mp4", "Cash flow.mp3", "Cash flow.pdf").forEach { File(files, it).writeText("saved") }
        // Records exist for the video and audio of lecture 103; the PDF has only a file and no
        // record, yet the screen must find it too.
        Pref(app).downloadVideos = listOf(saved("video_103", File(files, "Cash flow.mp4")), saved("audio_103", mp3))
        val activity = open("subscriber@example.com", 1, 103)
        assertFalse(activity.shown(R.id.btn_download_video))
        assertFalse(activity.shown(R.id.btn_download_audio))
        assertEquals("Open .pdf file", activity.text(R.id.iv_pdf))
        // A found mp3 is handed to the service as its local path instead of the stream URL.
        assertEquals(mp3.absolutePath, (started.getSerializableExtra("audio") as Audio).url)
        activity.click(R.id.btn_video)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("Cash flow.mp4", next.getStringExtra("download_video_name"))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun withPermissionDeniedNothingIsSaved() {
        val activity = open("student@example.com", 2, 106)
        activity.click(R.id.btn_download_video)
        deny(activity)
        // 12 is the request code the screen is expected to use for the video download's
        // permission.
        assertEquals(12, shadowOf(activity).lastRequestedPermission.requestCode)
        activity.click(R.id.iv_pdf)
        deny(activity)
        assertEquals("Please make sure to grant permission.", ShadowToast.getTextOfLatestToast())
        // Neither refusal may leave anything written in files.
        assertTrue(files.list()!!.isEmpty())
    }

    @Test
    fun badAudioLinkShowsTheLinkErrorAndSavesNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // edit points audioPath at a file the server lacks before the row is bound.
        val activity = open("student@example.com", 2, 105) { audioPath = audioPath!!.replace("105.mp3", "gone.mp3") }
        activity.click(R.id.btn_download_audio)
        // The link error comes as a MaterialDialog, not the AlertDialog that confirmDownload waits
        // for.
        TestBackend.idleUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).containsAll(listOf("Invalid link", "This file link is not valid.")))
        assertTrue(files.list()!!.isEmpty())
    }

    @Test
    fun downloadedMp3OpensTheAudioPlayerFromTheStart() {
        files.mkdirs()
        val mp3 = File(files, "Pricing.mp3").apply { writeText("saved") }
        // Opens DownloadedVideoListActivity directly; clicking a saved mp3 record must start
        // AudioPlayActivity at position 0.
        val activity = Robolectric.buildActivity(DownloadedVideoListActivity::class.java,
            Intent(app, DownloadedVideoListActivity::class.java).putExtra("course_name", "Starting a Small Business")).setup().get()
        activity.onVideoClicked(saved("audio_104", mp3))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AudioPlayActivity::class.java.name, next.component!!.className)
        assertEquals(0L, next.getLongExtra("current_position", -1))
    }
}
