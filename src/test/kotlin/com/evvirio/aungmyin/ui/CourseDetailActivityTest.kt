/*
 * Tests the course detail screens against the StubServer backend. Each test starts from a fresh
 * account made by newUser, which registers, signs in and stores the profile in Pref the way the
 * app does. Screens are opened through open, which waits until the title is filled, and are
 * checked by text, visibility and the next started intent. The main looper is idled for fixed
 * spans for layout passes and to get past SafeClickListener's one-second gap. Server state is
 * changed between openings with markSubscribed, markBought and direct posts.
 */
package com.evvirio.aungmyin.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.TestBackend
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.ui.activities.BuyCoursePaymentActivity
import com.evvirio.aungmyin.ui.activities.CertificateCourseDetailActivity
import com.evvirio.aungmyin.ui.activities.CourseDetailActivity
import com.evvirio.aungmyin.ui.activities.CourseDetailLoadCallback
import com.evvirio.aungmyin.ui.activities.LectureDetailActivity
import com.evvirio.aungmyin.ui.activities.QuestionNAnswerActivity
import com.evvirio.aungmyin.ui.activities.TeacherAboutActivity
import com.evvirio.aungmyin.ui.lists.ListsSupport
import com.evvirio.aungmyin.ui.plan.PackageActivity
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.viewobjects.CourseByCategory
import com.evvirio.aungmyin.viewobjects.FreeCourse
import com.evvirio.aungmyin.viewobjects.PopularCourse
import com.evvirio.aungmyin.viewobjects.RecommendedCourse
import java.io.Serializable
import java.net.SocketTimeoutException
import java.time.Duration
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CourseDetailActivityTest {
    private val ctx get() = TestBackend.context

    /** A new account, signed in, its profile stored as MainActivity stores it after sign-in. */
    private fun newUser(subscribed: Boolean = false, storedPackage: Int? = null): String {
        // nanoTime makes the email unique, so each call registers a new account. Tests therefore
        // share no favourites, comments or purchases.
        val email = "detail${System.nanoTime()}@example.com"
        post("register", JSONObject().put("name", "Detail Tester").put("email", email).put("password", "secret123"))
        // The subscription is marked before sign-in, so the profile fetched below already reflects
        // it.
        if (subscribed) TestBackend.server.markSubscribed(email)
        val token = TestBackend.signIn(email)
        val profile = ELearningApi.create(ctx).getUserProfile("Bearer $token").execute().body()!!
        // storedPackage changes only the package in the stored profile and leaves the server's
        // record as it is; this sets up a stale subscription.
        storedPackage?.let { profile.userPackage = it }
        Pref(ctx).apply {
            // The !! calls fail the test if the server's profile lacks a package or a user code.
            setUserProfile(profile); setUserPackage(profile.userPackage!!); setUserCode(profile.userCode!!); setUserId("${profile.id}")
        }
        return email
    }

    private fun post(path: String, body: JSONObject, token: String? = null) {
        val request = Request.Builder().url(TestBackend.server.baseUrl + path)
            .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
        token?.let { request.header("Authorization", "Bearer $it") }
        // The response is closed unread, because only its effect on the server matters.
        OkHttpClient().newCall(request.build()).execute().close()
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        // the window, and with it the options menu, comes up before onResume starts the detail load
        val activity = Robolectric.buildActivity(type, intent.setClass(ctx, type)).create().start().postCreate(null).visible().resume().get()
        // A non-empty title is the sign that the detail reply has been applied.
        TestBackend.idleUntil { activity.text(R.id.tv_course_title).isNotEmpty() }
        return activity
    }

    private fun course(extra: String, value: Serializable) = open(CourseDetailActivity::class.java, Intent().putExtra(extra, value))

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** Which lecture rows of the first section are open (enabled), after a layout pass. */
    private fun Activity.lectureRows(): List<Boolean> {
        // Idling for 100 ms of looper time lets posted layout work run, so the nested lecture list
        // has its row views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Reads only the first section, whose item view holds an inner RecyclerView of lecture
        // rows; a row is enabled when it is open.
        val section = findViewById<RecyclerView>(R.id.lv_lectures).getChildAt(0)
        val rows = section.findViewById<RecyclerView>(R.id.rvLectures)
        return (0 until rows.childCount).map { rows.getChildAt(it).isEnabled }
    }

    /** SafeClickListener ignores a click within a second of the last; let the clock pass that. */
    private fun safeClick(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        view.performClick()
    }

    /** AlertDialog hands a button click to its listener through the main looper. */
    private fun clickDialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The comment texts shown, after a layout pass (null for the loading row). */
    private fun rows(list: RecyclerView): List<String?> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The safe call gives null for a child without tv2, which is the loading row, so the list
        // length still counts that row.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv2)?.text?.toString() }
    }

    /**
     * Reads the server's favourites with the stored token and returns their course ids.
     */
    private fun favourites() =
        ELearningApi.create(ctx).getFavoriteCourseList("Bearer " + Pref(ctx).getToken()).execute().body()!!.data!!.map { it.id }

    @Test
    fun freeAndPaidCourseOpenFromTheExploreListWithTheirDetail() {
        newUser()
        // The extra key decides which model the screen reads. freeCourse carries a FreeCourse with
        // only an id and a name, and the rest is filled from the server.
        val free = course("freeCourse", FreeCourse(id = 2, name = "Computer Basics"))
        assertEquals("Computer Basics", free.text(R.id.tv_course_title))
        assertEquals("Technology", free.text(R.id.tv_category))
        assertEquals("Free", free.text(R.id.tv_course_type))
        assertEquals("Level - beginner", free.text(R.id.tv_course_level))
        assertEquals("2 Lectures", free.text(R.id.tv_lecture_count))
        assertEquals("2 Videos , 1 Audios , 1 Pdf", free.text(R.id.tv_file_count))
        assertEquals("Daw Khin Thida", free.text(R.id.tv_teacher_name))
        assertEquals("Engineer", free.text(R.id.tv_teacher_position))
        assertEquals("Files and the internet.", free.text(R.id.tv_about_course))
        assertEquals("Use a computer.", free.text(R.id.tv_objective))
        // Both lectures of the free course are open.
        assertEquals(listOf(true, true), free.lectureRows())
        assertTrue(!free.shown(R.id.btn_buy_course))

        val paid = course("recommendedCourse", RecommendedCourse(id = 1, name = "Starting a Small Business", name_mm = null, image = "/img"))
        assertEquals("Starting a Small Business", paid.text(R.id.tv_course_title))
        assertEquals("Level - beginner", paid.text(R.id.tv_course_level))
        assertEquals("4 Lectures", paid.text(R.id.tv_lecture_count))
        assertEquals("U Aung Min", paid.text(R.id.tv_teacher_name))
        assertEquals("Write a business plan.", paid.text(R.id.tv_objective))
        // The paid course has two sections for its four lectures, because the adapter counts
        // sections, not lectures.
        assertEquals(2, paid.findViewById<RecyclerView>(R.id.lv_lectures).adapter!!.itemCount)
        assertEquals("Subscribe Now", paid.text(R.id.btn_buy_course))
        // The language setting affects screens opened afterwards, so the level label of the next
        // screen is in Myanmar.
        Pref(ctx).setLanguage("Myanmar")
        val intermediate = course("recommendedCourse", RecommendedCourse(id = 3, name = "Spoken English", name_mm = null, image = "/img"))
        assertEquals("အဆင့် - အလယ်အလတ်", intermediate.text(R.id.tv_course_level))
    }

    @Test
    fun lectureRowsLockAsTheEntitlementRulesSay() {
        val email = newUser()
        val locked = course("popularCourse", PopularCourse(id = 1, name = "Starting a Small Business"))
        // only the preview lecture of the paid course is open; the rating row is hidden without a package
        assertEquals(listOf(true, false), locked.lectureRows())
        assertTrue(!locked.shown(R.id.llRating))
        // Without a package, the buy button leads to the package screen.
        locked.findViewById<View>(R.id.btn_buy_course).performClick()
        assertEquals(PackageActivity::class.java.name, shadowOf(locked).nextStartedActivity.component!!.className)

        // The subscription is granted on the server only, and a second screen is opened so the
        // detail loads afresh.
        TestBackend.server.markSubscribed(email)
        val open = course("popularCourse", PopularCourse(id = 1, name = "Starting a Small Business"))
        assertEquals(listOf(true, true), open.lectureRows())
        assertTrue(!open.shown(R.id.btn_buy_course))
        // an open row starts the lecture screen with the course id as the Long it reads
        open.findViewById<RecyclerView>(R.id.lv_lectures).getChildAt(0).findViewById<RecyclerView>(R.id.rvLectures).getChildAt(1).performClick()
        val lecture = shadowOf(open).nextStartedActivity
        assertEquals(LectureDetailActivity::class.java.name, lecture.component!!.className)
        // The lecture screen gets course_id as the Long 1L, whereas the buy and quiz intents below
        // carry an Int.
        assertEquals(1L, lecture.extras!!.get("course_id"))
    }

    @Test
    fun favouriteThenUnfavouriteChangesTheMenuAndTheServerList() {
        newUser()
        val activity = course("popularCourse", PopularCourse(id = 3, name = "Spoken English"))
        // favMenuItem is read from the activity, so its title shows the current favourite state.
        assertEquals("Add to Favourites", activity.favMenuItem.title.toString())
        // The first click adds course 3 and the second removes it; after each click, the menu
        // title and the server list must agree.
        for ((title, list) in listOf("Remove from Favourites" to listOf(3), "Add to Favourites" to listOf())) {
            shadowOf(activity).clickMenuItem(R.id.nav_course_fav)
            // The wait on the title ties the check to the reply, and the server list is fetched
            // only after that.
            TestBackend.idleUntil { activity.favMenuItem.title.toString() == title }
            assertEquals(list, favourites())
        }
    }

    @Test
    fun certificateCourseOffersBuyAndThenTakeQuiz() {
        val email = newUser()
        val notBought = open(CertificateCourseDetailActivity::class.java, Intent().putExtra("popularCourse", PopularCourse(id = 21, name = "Basic Accounting")))
        // The fee is shown with a thousands separator and Ks.
        assertEquals("30,000 Ks", notBought.text(R.id.tv_course_fees))
        assertEquals("Buy Course", notBought.text(R.id.btn_buy_course))
        // As with the paid course, only the first lecture is open until the course is bought.
        assertEquals(listOf(true, false), notBought.lectureRows())
        notBought.findViewById<View>(R.id.btn_buy_course).performClick()
        val buy = shadowOf(notBought).nextStartedActivity
        assertEquals(BuyCoursePaymentActivity::class.java.name, buy.component!!.className)
        assertEquals(21, buy.getIntExtra("course_id", 0))

        // bought, and every lecture's video played
        TestBackend.server.markBought(email, 21)
        // Posts a recent entry for each lecture, 201 and 202, so every lecture counts as played.
        for (lecture in listOf(201, 202)) post("certificate-recents", JSONObject().put("lecture_id", lecture), Pref(ctx).getToken())
        val bought = open(CertificateCourseDetailActivity::class.java, Intent().putExtra("popularCourse", PopularCourse(id = 21, name = "Basic Accounting")))
        assertEquals("Take Quiz", bought.text(R.id.btn_buy_course))
        bought.findViewById<View>(R.id.btn_buy_course).performClick()
        // Take Quiz first asks in a dialog, and its negative button is the one that goes on to the
        // quiz.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE)
        val quiz = shadowOf(bought).nextStartedActivity
        assertEquals(QuestionNAnswerActivity::class.java.name, quiz.component!!.className)
        assertEquals(21, quiz.getIntExtra("course_id", 0))
    }

    @Test
    fun teacherViewOpensTheTrainersBio() {
        newUser()
        val activity = course("freeCourse", FreeCourse(id = 2, name = "Computer Basics"))
        activity.findViewById<View>(R.id.teacher_view).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(TeacherAboutActivity::class.java.name, next.component!!.className)
        // The started intent is reused to build the trainer screen, so its extras carry the
        // trainer.
        val about = Robolectric.buildActivity(TeacherAboutActivity::class.java, next).setup().get()
        assertEquals("Daw Khin Thida", about.text(R.id.tv_about_teacher_name))
        assertEquals("Teaches computing.", about.text(R.id.tv_about_teacher_about))
    }

    @Test
    fun commentPostsAndShowsAndViewMorePagesAndRatingIsStored() {
        // five earlier comments by another user fill the first page
        newUser().let { for (i in 1..5) post("course/comment?course_id=3&comment=Earlier+$i", JSONObject(), Pref(ctx).getToken()) }
        // A second, subscribed account does the commenting and rating; the first account only
        // posted the earlier comments.
        newUser(subscribed = true)
        val activity = course("course_by_category", CourseByCategory(id = 3, name = "Spoken English"))
        val comments = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The first page holds five comments, so the wait is for exactly five rows.
        TestBackend.idleUntil { rows(comments).size == 5 }

        // tvComment opens a dialog, and its etReview and btnFeedbackSend are reached through the
        // latest dialog.
        safeClick(activity.findViewById(R.id.tvComment))
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etReview).setText("Great course")
        safeClick(ShadowDialog.getLatestDialog().findViewById(R.id.btnFeedbackSend))
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "Comment 'Great course' create success." }
        // The new comment comes first, and the page still shows five rows, so Earlier 1 moves to
        // the next page.
        TestBackend.idleUntil { rows(comments) == listOf("Great course", "Earlier 5", "Earlier 4", "Earlier 3", "Earlier 2") }
        assertTrue(activity.shown(R.id.tvCommentTitle))

        // A page that fails to come drops its loading row and says why; the next try asks for it again
        ListsSupport.backendDown {
            // The wait ends on any toast other than the success one, whatever text the failure
            // shows.
            safeClick(activity.findViewById(R.id.btnViewMore))
            TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() != "Comment 'Great course' create success." }
        }
        // The rows are back to the same five, with no loading row left behind.
        assertEquals(listOf("Great course", "Earlier 5", "Earlier 4", "Earlier 3", "Earlier 2"), rows(comments))

        // "View more" adds the next page, until a page comes back empty
        safeClick(activity.findViewById(R.id.btnViewMore))
        // The second page adds only Earlier 1.
        TestBackend.idleUntil { rows(comments).size == 6 && rows(comments).last() == "Earlier 1" }
        safeClick(activity.findViewById(R.id.btnViewMore))
        // The page after that comes back empty, which shows No More Data and hides the button.
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "No More Data" }
        assertTrue(!activity.shown(R.id.btnViewMore))

        // tvRatingInfo2 ends in a count after a colon and a space, and the check parses that count
        // before and after rating.
        val before = activity.text(R.id.tvRatingInfo2)
        safeClick(activity.findViewById(R.id.btnRating))
        ShadowDialog.getLatestDialog().findViewById<AppCompatRatingBar>(R.id.rbRating).rating = 4f
        safeClick(ShadowDialog.getLatestDialog().findViewById(R.id.btnFeedbackSend))
        TestBackend.idleUntil { activity.text(R.id.tvRatingInfo2) != before }
        // One new rating raises the count by one, for example from 0 to 1.
        assertEquals(before.substringAfter(": ").toInt() + 1, activity.text(R.id.tvRatingInfo2).substringAfter(": ").toInt())
    }

    @Test
    fun ratingWithAnExpiredSubscriptionHidesTheRatingRow() {
        // the profile stored while subscribed still says so; the server finds no active subscription
        newUser(storedPackage = 1)
        // The screen goes by the stored package, so it shows the rating row.
        val activity = course("popularCourse", PopularCourse(id = 1, name = "Starting a Small Business"))
        assertTrue(activity.shown(R.id.llRating))
        safeClick(activity.findViewById(R.id.btnRating))
        ShadowDialog.getLatestDialog().findViewById<AppCompatRatingBar>(R.id.rbRating).rating = 5f
        safeClick(ShadowDialog.getLatestDialog().findViewById(R.id.btnFeedbackSend))
        // The server rejects the rating, so the wait is for an AlertDialog, the kind the expiry
        // message uses, to be showing.
        TestBackend.idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("subscription expired"))
        // Confirming the expiry dialog hides the rating row.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(!activity.shown(R.id.llRating))
    }

    @Test
    fun failedDetailLoadShowsTheErrorAndRetryReopensTheScreen() {
        newUser()
        // Course 999 is not on the server, so the load ends in the Not Found error text.
        val missing = Robolectric.buildActivity(CourseDetailActivity::class.java,
            Intent(ctx, CourseDetailActivity::class.java).putExtra("course_id", 999)).setup().get()
        TestBackend.idleUntil { missing.errorTv.visibility == View.VISIBLE }
        assertEquals("Not Found", missing.errorTv.text.toString())

        // a timed-out load switches to the error frame, whose Retry starts the screen again with its intent
        CourseDetailLoadCallback(missing).onFailure(ELearningApi.create(ctx).getCourseDetail("999", ""), SocketTimeoutException("timeout"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(missing.shown(R.id.error_frame_courseDetail))
        assertEquals("No internet connection.", missing.text(R.id.error_tv_courseDetail))
        missing.findViewById<View>(R.id.btn_retry_courseDetail).performClick()
        // Retry finishes this screen and starts a new one with the same intent, still carrying
        // course_id 999.
        assertTrue(missing.isFinishing)
        assertEquals(999, shadowOf(missing).nextStartedActivity.getIntExtra("course_id", 0))
    }

    @Test
    fun linksInTheFormsTheScreenParsesOpenThatCourse() {
        newUser()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.learning.example/3")).addCategory(Intent.CATEGORY_BROWSABLE)
        // The package manager resolves the link to CourseDetailActivity through the manifest's
        // intent filters.
        assertEquals(CourseDetailActivity::class.java.name, ctx.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        // The number at the end of the path picks course 3.
        assertEquals("Spoken English", open(CourseDetailActivity::class.java, link).text(R.id.tv_course_title))

        // a link with no number after the prefix opens the screen on a course that fails to load
        val broken = Robolectric.buildActivity(CourseDetailActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://app.learning.example/x"))).setup().get()
        // A path that does not end in a number still opens the screen, but the load fails and
        // shows the error text.
        TestBackend.idleUntil { broken.errorTv.visibility == View.VISIBLE }

        val certificate = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.learnapp.example/certificate/22")).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(CourseDetailActivity::class.java.name, ctx.packageManager.resolveActivity(certificate, 0)!!.activityInfo.name)
        // A certificate link reaches the ordinary detail screen, which finishes itself and
        // forwards to CertificateCourseDetailActivity.
        val forwarding = Robolectric.buildActivity(CourseDetailActivity::class.java, certificate).setup().get()
        assertTrue(forwarding.isFinishing)
        val next = shadowOf(forwarding).nextStartedActivity
        assertEquals(CertificateCourseDetailActivity::class.java.name, next.component!!.className)
        // The forwarded intent leads to course 22, Social Media Marketing, the number at the end
        // of the link.
        assertEquals("Social Media Marketing", open(CertificateCourseDetailActivity::class.java, next).text(R.id.tv_course_title))
    }
}
