/*
 * Robolectric tests of the list screens: MainActivity's My Course and Blog tabs, downloaded
 * courses and their items, recents, favourites, FAQ, empty states and retry after load failures.
 * Each test signs up a fresh account through ListsSupport, so server-side lists start empty, and
 * downloads are written as files plus database rows tied to that account's user code. main()
 * stores the navigation label before launching so MainActivity opens on My Course, and list()
 * looks views up inside the fragment tagged "TAG". Tests wait on adapter counts or view
 * visibility, because the loads finish asynchronously.
 */
package com.evvirio.aungmyin.ui.lists

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.TestBackend
import com.evvirio.aungmyin.database.DownloadVideoDatabase
import com.evvirio.aungmyin.ui.activities.*
import com.evvirio.aungmyin.ui.lists.ListsSupport.api
import com.evvirio.aungmyin.ui.lists.ListsSupport.app
import com.evvirio.aungmyin.ui.lists.ListsSupport.open
import com.evvirio.aungmyin.ui.lists.ListsSupport.bearer
import com.evvirio.aungmyin.ui.lists.ListsSupport.download
import com.evvirio.aungmyin.ui.lists.ListsSupport.rows
import com.evvirio.aungmyin.ui.lists.ListsSupport.screen
import com.evvirio.aungmyin.ui.lists.ListsSupport.until
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.viewobjects.BlogItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * The database instance is destroyed before each test, so download rows never carry over between
 * tests.
 */
@RunWith(RobolectricTestRunner::class)
class ListsTest {

    /** Downloads are kept in this test's own database. */
    @Before
    fun freshDatabase() = DownloadVideoDatabase.destroyInstance()

    /** MainActivity opened on its My Course tab, then [tab] tapped. */
    private fun main(tab: Int? = null): MainActivity {
        // MainActivity picks its opening tab from this stored label, so it must be set before the
        // launch.
        Pref(app).setNavigationLabel("my_course")
        val main = open<MainActivity>()
        tab?.let { main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = it }
        return main
    }

    /** A view of the tab's fragment. */
    private fun MainActivity.list(id: Int) = supportFragmentManager.findFragmentByTag("TAG")!!.requireView().findViewById<View>(id)

    /**
     * Runs a layout pass first, so a RecyclerView actually has child rows to click.
     */
    private fun MainActivity.rows(id: Int) = (list(id) as RecyclerView).rows()

    @Test
    fun myCoursesListRecentsBoughtAndDownloadedCourses() {
        // Course 21 is a bought certificate course, so it fills the buying list.
        TestBackend.server.markBought(ListsSupport.newAccount(), 21)
        ListsSupport.played(102)
        ListsSupport.played(101)
        // The course name includes this account's user code, keeping its download row apart from
        // other accounts'.
        download("Shop " + Pref(app).getUserCode(), "video_101", "Intro")
        val main = main()
        val lists = listOf(R.id.rv_recent_videos, R.id.rv_buying_courses, R.id.rv_downloading_courses)
        // Waits until all three lists reach their counts: two recents, one bought course, one
        // downloaded course.
        until { lists.map { (main.list(it) as RecyclerView).adapter!!.itemCount } == listOf(2, 1, 1) }

        main.rows(R.id.rv_recent_videos)[0].performClick()
        // The player is opened for a result, so the ForResult queue is the one checked.
        until { shadowOf(main).peekNextStartedActivityForResult() != null }
        assertEquals("VideoPlayActivity", shadowOf(main).nextStartedActivityForResult.intent.screen())
        main.rows(R.id.rv_recent_videos)[1].performClick()
        // The other recent lecture needs a subscription, so it shows a dialog instead of playing.
        until { ListsSupport.dialogMessage() == "Please subscribe to watch this video." }

        main.rows(R.id.rv_buying_courses)[0].performClick()
        assertEquals("CertificateCourseDetailActivity", shadowOf(main).nextStartedActivity.screen())
        main.rows(R.id.rv_downloading_courses)[0].performClick()
        assertEquals("DownloadedVideoListActivity", shadowOf(main).nextStartedActivityForResult.intent.screen())
    }

    @Test
    fun deletingADownloadedCourseRemovesItsFilesAndRows() {
        ListsSupport.newAccount()
        val course = "Shop " + Pref(app).getUserCode()
        val files = listOf(download(course, "video_101", "Intro"), download(course, "video_102", "Plan"))
        val main = main()
        // Two downloaded lectures of one course group into a single course row.
        until { (main.list(R.id.rv_downloading_courses) as RecyclerView).adapter!!.itemCount == 1 }
        main.rows(R.id.rv_downloading_courses)[0].findViewById<View>(R.id.ibtn_delete_course).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        // Deleting the course removes both files, and the list then shows its no-data message.
        until { files.none { it.exists() } && main.list(R.id.tv_no_data).visibility == View.VISIBLE }
    }

    @Test
    fun downloadedCourseListsItsItemsPlaysAndDeletesOne() {
        ListsSupport.newAccount()
        val course = "Shop " + Pref(app).getUserCode()
        val video = download(course, "video_101", "Intro")
        val audio = download(course, "audio_103", "Talk", "mp3")
        val screen = Robolectric.buildActivity(DownloadedVideoListActivity::class.java,
            Intent(app, DownloadedVideoListActivity::class.java).putExtra("course_name", course)).setup()
        // Looks the list up again on every call instead of holding one view reference.
        val items = { screen.get().findViewById<RecyclerView>(R.id.rv_downloaded_video) }
        until { items().adapter!!.itemCount == 2 }
        val rows = items().rows()
        rows[0].performClick()
        // A video row opens the player with the downloaded file's name.
        assertEquals("Intro.mp4", shadowOf(screen.get()).nextStartedActivity.getStringExtra("download_video_name"))
        rows[1].performClick()
        // An audio row passes the file's absolute path as audio_url.
        assertEquals(audio.absolutePath, shadowOf(screen.get()).nextStartedActivity.getStringExtra("audio_url"))

        rows[0].findViewById<View>(R.id.iv_delete_video).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        // Deleting one item removes its file and leaves one row.
        until { !video.exists() && items().adapter!!.itemCount == 1 }
    }

    @Test
    fun recentlyPlayedListsTheUsersRecentsAndPlaysOne() {
        ListsSupport.newAccount()
        ListsSupport.played(201, 3725)
        ListsSupport.played(101, 66)
        val recent = open<RecentlyPlayActivity>()
        val list = recent.findViewById<ListView>(R.id.lv_recently_video_list)
        until { list.adapter.count == 2 }
        // Durations show as minutes:seconds without an hour field: 66 s gives 01:06 and 3725 s
        // gives 62:05. The lecture played last is listed first.
        assertEquals(listOf("Duration : 01:06", "Duration : 62:05"),
            list.rows().map { it.findViewById<TextView>(R.id.tv_recent_video_duration).text.toString() })
        list.rows()[0].findViewById<View>(R.id.recent_video_item).performClick()
        // The video path comes through the app's five-second client.
        until(60000) { shadowOf(recent).peekNextStartedActivity() != null }
        val play = shadowOf(recent).nextStartedActivity
        assertEquals("VideoPlayActivity", play.screen())
        // The recents entry's saved 66 seconds reach the player as current_progress.
        assertEquals(66L, play.getLongExtra("current_progress", 0))
    }

    @Test
    fun favouritesListBothCourseKindsAndOpenTheirDetail() {
        ListsSupport.newAccount()
        api().doCourseFavorite("1", bearer()).execute()
        api().doCertificateCourseFavorite("21", bearer()).execute()
        val favorites = open<FavoriteActivity>()
        val list = favorites.findViewById<RecyclerView>(R.id.rv_course_favorite)
        until { list.adapter!!.itemCount == 2 }
        // Both kinds count toward the header total.
        assertEquals("2 Courses", favorites.findViewById<TextView>(R.id.tv_fav_courses_count).text.toString())
        // A normal course row opens CourseDetailActivity, and a certificate course row opens its
        // own detail screen.
        val opened = list.rows().map { it.performClick(); shadowOf(favorites).nextStartedActivity.screen() }
        assertEquals(listOf("CourseDetailActivity", "CertificateCourseDetailActivity"), opened)
    }

    @Test
    fun emptyListsShowTheirMessages() {
        ListsSupport.newAccount()
        val main = main()
        until { main.list(R.id.tv_no_data).visibility == View.VISIBLE }
        val screens = mapOf(FavoriteActivity::class.java to R.id.tv_empty, RecentlyPlayActivity::class.java to R.id.tv_empty,
            CertificateListActivity::class.java to R.id.tv_certificate_list)
        // Each screen is launched with its default intent and checked only for its empty-state
        // text.
        val texts = screens.map { (screen, id) ->
            val empty = Robolectric.buildActivity(screen).setup().get().findViewById<TextView>(id)
            until { empty.visibility == View.VISIBLE }
            empty.text.toString()
        }
        assertEquals(listOf("favorite course hasn't yet.", "recent video hasn't yet.", "You have no certificates yet."), texts)
    }

    @Test
    fun faqExpandsAQuestionToItsAnswer() {
        ListsSupport.newAccount()
        val list = open<FaqActivity>().findViewById<RecyclerView>(R.id.rv_faq)
        until { list.adapter?.itemCount == 3 }
        // Looked up again after each click, because the expansion can rebind the row.
        val row = { list.rows()[0] as ViewGroup }
        assertEquals("How do I subscribe?", (row().getChildAt(0) as TextView).text.toString())
        // The answer stays hidden until its question is tapped.
        assertEquals(View.GONE, row().getChildAt(1).visibility)
        row().getChildAt(0).performClick()
        assertEquals(View.VISIBLE, row().getChildAt(1).visibility)
        assertEquals("Choose a package and pay.", (row().getChildAt(1) as TextView).text.toString().trim())
        ListsSupport.backendDown {
            val down = open<FaqActivity>()
            // With the backend down, the FAQ screen shows its error frame instead of a list.
            until { down.findViewById<View>(R.id.error_frame_faq).visibility == View.VISIBLE }
        }
    }

    @Test
    fun blogTabPagesThroughPostsAndOpensOne() {
        ListsSupport.newAccount()
        val main = main(R.id.nav_blog)
        val posts = main.list(R.id.rvBlogList) as RecyclerView
        until { posts.adapter!!.itemCount == 2 }
        (main.list(R.id.mScrollView) as NestedScrollView).scrollTo(0, 100000)
        until { ShadowToast.getTextOfLatestToast() == "No More Data" }
        posts.rows()[1].performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals("BlogDetailActivity", next.screen())
        // The second post passes its BlogItem, id 2, to the detail screen.
        assertEquals(2, (next.getSerializableExtra("blog") as BlogItem).id)
    }

    @Test
    fun blogPostShowsItsBodyAndSharesItsLink() {
        ListsSupport.newAccount()
        // Only the id is passed in; the rest of the post is loaded by the detail screen itself.
        val intent = Intent(app, BlogDetailActivity::class.java).putExtra("blog", BlogItem(id = 2))
        val detail = open<BlogDetailActivity>(intent)
        // Waits on the screen's own success flag before checking the loaded content.
        until { detail.isSuccessDetail }
        assertEquals("Business", detail.findViewById<TextView>(R.id.tvBlogDetailCategory).text.toString())
        assertEquals("Write down every sale the same day.", shadowOf(detail.findViewById<WebView>(R.id.wvBlogDetail)).lastLoadData.data)
        shadowOf(detail).clickMenuItem(R.id.nav_blog_share)
        // Sharing starts a chooser, so the link sits on the wrapped EXTRA_INTENT.
        val share = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("http://www.learning.example/feed/2", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun failedLoadsOfferARetryThatLoadsAgain() {
        ListsSupport.newAccount()
        lateinit var main: MainActivity
        lateinit var certificates: CertificateListActivity
        // Both screens are opened while the port is closed, so each shows its error frame; they
        // are retried after the server is back.
        ListsSupport.backendDown {
            main = main(R.id.nav_blog)
            until { main.list(R.id.error_frame).visibility == View.VISIBLE }
            certificates = open<CertificateListActivity>()
            until { certificates.findViewById<View>(R.id.error_frame_certificate).visibility == View.VISIBLE }
        }
        // The blog retry reloads in place and fills the same list.
        main.list(R.id.retry_btn_feature).performClick()
        until { (main.list(R.id.rvBlogList) as RecyclerView).adapter!!.itemCount == 2 }

        certificates.findViewById<View>(R.id.btn_retry_certificate).performClick()
        // The certificates retry finishes the screen and starts it anew, and that started intent
        // is relaunched here.
        assertTrue(certificates.isFinishing)
        val again = open<CertificateListActivity>(shadowOf(certificates).nextStartedActivity)
        // The fresh account has no certificates, so the reloaded screen shows its empty text and
        // hides the error frame.
        until { again.findViewById<View>(R.id.tv_certificate_list).visibility == View.VISIBLE }
        assertEquals(View.GONE, again.findViewById<View>(R.id.error_frame_certificate).visibility)
    }
}
