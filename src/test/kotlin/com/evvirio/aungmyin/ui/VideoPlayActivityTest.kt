/*
 * Robolectric tests that drive VideoPlayActivity through its lecture, resume, downloaded-file and
 * certificate paths against the TestBackend server. Each test signs in first, because it fetches
 * stream URLs with the token, and then launches the activity through a fully set-up controller.
 * playAt swaps the activity's private player field for a proxy that reports a ready player at a
 * chosen position, then advances the main looper so the activity's own polling reacts. markers
 * reads the question markers from DefaultTimeBar's private ad-group fields. watch reads the
 * server's per-lecture counters through reflection, under the store's lock.
 */
package com.evvirio.aungmyin.ui

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.TestBackend
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.stubserver.Store
import com.evvirio.aungmyin.ui.activities.LoginActivity
import com.evvirio.aungmyin.ui.activities.VideoPlayActivity
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.ui.InteractiveDialog
import com.evvirio.aungmyin.utils.ui.QuizResultDialog
import com.evvirio.aungmyin.viewmodels.LiveDataTimerViewModel
import com.evvirio.aungmyin.viewobjects.RecentVideo
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.Serializable
import java.lang.reflect.Proxy
import java.time.Duration

/**
 * The video player. ExoPlayer decodes nothing here: the tests read the media item and position the
 * player was given, and stand in for the device's decoder by reporting a ready player at a chosen
 * position, so that the activity's own progress polling runs.
 */
@RunWith(RobolectricTestRunner::class)
class VideoPlayActivityTest {
    /**
     * Resolved through TestBackend on every access rather than captured once.
     */
    private val context get() = TestBackend.context

    @Test
    fun playsTheLectureAsksItsQuestionAndPostsProgressOnLeaving() {
        val token = TestBackend.signIn()
        // Uses the same API the app uses, so the player's media item can be compared with exactly
        // what the backend hands out.
        val url = ELearningApi.create(context).getVideoUrl("Bearer $token", 101).execute().body()!!.video
        // Snapshot of [seconds watched, reports] for the shared student, taken before the activity
        // launches; the asserts below compare deltas, so earlier reports on lecture 101 do not
        // matter.
        val watchedBefore = watch(101)
        val a = launch(lecture(url, 101, false))
        assertEquals(url, uri(a))
        val watermark = a.findViewById<TextView>(R.id.userid_tv)
        // The markers and the watermark arrive from separate fetches, so the test waits for both
        // before checking either.
        TestBackend.idleUntil { markers(a).isNotEmpty() && watermark.text.isNotEmpty() }
        // Lecture 101 has one question, and its marker sits at 2000 ms.
        assertArrayEquals(longArrayOf(2000), markers(a))
        assertEquals(ELearningApi.create(context).getUserProfile("Bearer $token").execute().body()!!.userCode, watermark.text.toString())

        // 2500 ms lies inside the question's window (2000 to about 8000 ms, as the next test
        // shows), so the Take Quiz overlay appears.
        playAt(a, 2500)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.takeQuizOverlay).visibility)
        val result = answer(a, 41)
        assertEquals("Correct!", result.btnOk.text.toString())
        result.btnOk.performClick()
        // After a correct answer is dismissed, the overlay hides and the question's marker is
        // removed from the time bar.
        assertEquals(View.GONE, a.findViewById<View>(R.id.takeQuizOverlay).visibility)
        assertEquals(0, markers(a).size)

        // 90 seconds of looper time pass at 65 400 ms, so the elapsed-time counter can reach 90
        // before leaving.
        playAt(a, 65_400, seconds = 90)
        val timer = ViewModelProvider(a).get(LiveDataTimerViewModel::class.java).elapsedTime
        TestBackend.idleUntil { (timer.value ?: 0) >= 90 }
        a.onBackPressed()
        // Waits for the report count rather than the seconds, because the report is posted
        // asynchronously after back is pressed.
        TestBackend.idleUntil { watch(101)[1] > watchedBefore[1] }
        // Position 65 400 ms adds 65 watched seconds, while the recents entry keeps 66; the
        // certificate test likewise turns 12 300 ms into 13.
        assertEquals(65, watch(101)[0] - watchedBefore[0])
        val recent = recents(token).first { it.id == 101 }
        assertEquals(66L, recent.currentProgress)

        // Reopened from My Courses' recent list, it resumes at the saved second.
        val b = launch(Intent().putExtra("video_url", url).putExtra("video_id", 101)
            .putExtra("current_progress", recent.currentProgress as Serializable).putExtra("video_title", "Welcome")
            .putExtra("download_video_name", "Welcome.mp4").putExtra("is_certificate_course", false))
        assertEquals(url, uri(b))
        // The saved 66 seconds become a start position of 66 000 ms.
        assertEquals(66_000L, player(b).currentPosition)
    }

    @Test
    fun theQuestionShowsOnlyInsideItsWindowAndAWrongAnswerGetsTheCorrection() {
        val token = TestBackend.signIn()
        val a = launch(lecture(ELearningApi.create(context).getVideoUrl("Bearer $token", 101).execute().body()!!.video, 101, false))
        TestBackend.idleUntil { markers(a).isNotEmpty() }
        val overlay = a.findViewById<View>(R.id.takeQuizOverlay)
        // The pairs check both edges of the window, and 7999 follows 8001 to show the overlay
        // returns after being hidden: 1999 is before it, 2000 starts it, 8001 is past it.
        for ((at, shown) in listOf(1999L to false, 2000L to true, 8001L to false, 7999L to true)) {
            playAt(a, at)
            assertEquals("at $at ms", shown, overlay.visibility == View.VISIBLE)
        }
        // The overlay's end is constrained to the parent.
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, (overlay.layoutParams as ConstraintLayout.LayoutParams).endToEnd)

        // Answer 42 is wrong, so the result dialog shows the correct answer and its explanation.
        val result = answer(a, 42)
        assertEquals("Wrong answer.", result.btnOk.text.toString())
        assertEquals("The correct answer is A business plan", result.tvAnswer.text.toString())
        assertEquals("A plan keeps you on track.", result.tvExplainForWrong.text.toString())
    }

    @Test
    fun aDownloadedFilePlaysFromACopyWithoutIts32BytePrefixAfterTheMobileDataNotice() {
        TestBackend.signIn()
        // Without this permission granted, the activity would not take the downloaded-file path.
        shadowOf(context as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val video = "....ftypisom video bytes".toByteArray()
        // The stored file is 32 bytes of 7 followed by the media bytes; the player must get the
        // bytes without that prefix.
        File(context.filesDir, "documents/data").apply { mkdirs() }.resolve("Cash flow.mp4").writeBytes(ByteArray(32) { 7 } + video)
        val a = launch(Intent().putExtra("download_video_name", "Cash flow.mp4").putExtra("video_title", "Cash flow")
            .putExtra("video_id", 103))

        // The mobile-data notice is the latest dialog shown at launch.
        val notice = ShadowDialog.getLatestDialog()
        assertEquals(context.getString(R.string.notice_4g_mm), notice.findViewById<TextView>(R.id.message_tv).text.toString())
        val copy = File(context.filesDir, "documents/temp/Cash flow.mp4")
        // The copy is written asynchronously, so the test waits until the player's item points at
        // it.
        TestBackend.idleUntil { player(a).currentMediaItem?.playbackProperties?.uri == Uri.fromFile(copy) }
        assertArrayEquals(video, copy.readBytes())
        assertEquals(Uri.fromFile(copy).toString(), uri(a))
        // No current_progress extra was given, so playback starts at 0.
        assertEquals(0L, player(a).currentPosition)
    }

    @Test
    fun aCertificateLectureReportsItsPositionToCertificateRecents() {
        val token = TestBackend.signIn()
        // Certificate lectures get their URL from the buy-video endpoint.
        val url = ELearningApi.create(context).getBuyVideoUrl("Bearer $token", 201).execute().body()!!.video
        val a = launch(lecture(url, 201, true))
        assertEquals(url, uri(a))
        playAt(a, 12_300)
        a.onBackPressed()
        TestBackend.idleUntil { recents(token).any { it.id == 201 && it.currentProgress == 13L } }
        // Certificate recents carry type 2.
        assertEquals(2, recents(token).first { it.id == 201 }.type)
    }

    @Test
    fun aRejectedInteractiveFetchSetsNoMarkersAndSignsOut() {
        val token = TestBackend.signIn()
        val url = ELearningApi.create(context).getVideoUrl("Bearer $token", 101).execute().body()!!.video
        // Swapping in a token the backend rejects makes the interactive-question fetch fail.
        Pref(context).setToken("stub.expired")
        val a = launch(lecture(url, 101, false))
        TestBackend.idleUntil { a.isFinishing }
        // The rejected fetch sends the user to LoginActivity and clears the stored token.
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals("", Pref(context).getToken())
        assertEquals(0, markers(a).size)
    }

    /** The extras LectureDetailActivity's Play video puts. */
    private fun lecture(url: String, id: Int, certificate: Boolean) = Intent().putExtra("video_url", url)
        .putExtra("video_id", id).putExtra("section_id", 1).putExtra("video_title", "Lecture $id")
        .putExtra("course_id", 1L).putExtra("is_certificate_course", certificate)

    /**
     * setup() runs create, start and resume, so the player and its media item exist on return.
     */
    private fun launch(intent: Intent) =
        Robolectric.buildActivity(VideoPlayActivity::class.java, intent.setClass(context, VideoPlayActivity::class.java)).setup().get()

    /**
     * Reads the PlayerView's player, which playAt never replaces, so this always reaches the real
     * ExoPlayer.
     */
    private fun player(a: VideoPlayActivity) = a.findViewById<PlayerView>(R.id.player_view).player!!

    private fun uri(a: VideoPlayActivity) = player(a).currentMediaItem!!.playbackProperties!!.uri.toString()

    /** The player reports itself ready at [positionMs] (the decoder's part), then [seconds] of playback pass. */
    private fun playAt(a: VideoPlayActivity, positionMs: Long, seconds: Long = 1) {
        val real = player(a)
        // Only the playback state and the position are faked; every other call is forwarded to the
        // real player, and null args (no-arg methods) become an empty array.
        val ready = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ExoPlayer::class.java)) { _, m, args ->
            when (m.name) {
                "getPlaybackState" -> Player.STATE_READY
                "getCurrentPosition" -> positionMs
                else -> m.invoke(real, *(args ?: arrayOf()))
            }
        }
        // The activity's polling reads its private player field, so the proxy must be placed there
        // rather than on the view.
        VideoPlayActivity::class.java.getDeclaredField("player").apply { isAccessible = true }.set(a, ready)
        // Advancing the main looper clock runs the polling posted during those seconds, for
        // example 90 ticks of the timer when seconds = 90.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }

    /** The question markers on the player's time bar. */
    private fun markers(a: VideoPlayActivity): LongArray {
        val bar = a.findViewById<PlayerView>(R.id.player_view).findViewById<DefaultTimeBar>(R.id.exo_progress)
        fun field(name: String) = DefaultTimeBar::class.java.getDeclaredField(name).apply { isAccessible = true }.get(bar)
        // The time bar's array can be longer than adGroupCount, so it is trimmed to the count; a
        // null array means no markers.
        return (field("adGroupTimesMs") as LongArray?)?.copyOf(field("adGroupCount") as Int) ?: LongArray(0)
    }

    /** Take Quiz, pick the answer with [answerId], submit, and return the result dialog. */
    private fun answer(a: VideoPlayActivity, answerId: Int): QuizResultDialog {
        a.findViewById<View>(R.id.btnTakeQuiz).performClick()
        // The question dialog loads its content before its view exists, so the test waits on the
        // view before touching the radio group.
        TestBackend.idleUntil { (a.supportFragmentManager.findFragmentByTag("mDialog") as InteractiveDialog?)?.view != null }
        val dialog = a.supportFragmentManager.findFragmentByTag("mDialog") as InteractiveDialog
        dialog.rgAnswer.findViewWithTag<RadioButton>(answerId).performClick()
        dialog.btnSubmit.performClick()
        TestBackend.idleUntil { (a.supportFragmentManager.findFragmentByTag("quizResultDialog") as QuizResultDialog?)?.view != null }
        return a.supportFragmentManager.findFragmentByTag("quizResultDialog") as QuizResultDialog
    }

    private fun recents(token: String): List<RecentVideo> =
        ELearningApi.create(context).getRecentlyVideo("Bearer $token").execute().body()!!.data!!

    /** Seconds watched and times reported for a lecture, as the backend stand-in keeps them for the student. */
    private fun watch(lectureId: Int): IntArray {
        val store = TestBackend.server.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(TestBackend.server) as Store
        // Copied while holding the store's lock, so the server thread cannot change the values
        // mid-read; an unwatched lecture reads as [0, 0].
        return synchronized(store) { store.byEmail("student@example.com").watch[lectureId]?.copyOf() ?: IntArray(2) }
    }
}
