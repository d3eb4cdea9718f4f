/*
 * Runs MainActivity and MyFirebaseMessagingService under Robolectric against TestBackend, reading
 * the server's per-account records by reflection on its private store. The Browse helpers main,
 * started and opens build the screen and check the intents it starts, and ListsSupport.backendDown
 * wraps calls that must meet a failing backend. updateAccepted chains the version dialog, its
 * positive button and the storage permission request. The two update tests go on from there by
 * answering request code 111 themselves.
 */
package com.evvirio.aungmyin.ui

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.TestBackend
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.services.MyFirebaseMessagingService
import com.evvirio.aungmyin.stubserver.Store
import com.evvirio.aungmyin.ui.Browse.opens
import com.evvirio.aungmyin.ui.Browse.main
import com.evvirio.aungmyin.ui.activities.*
import com.evvirio.aungmyin.ui.fragments.*
import com.evvirio.aungmyin.ui.lists.ListsSupport
import com.evvirio.aungmyin.utils.Pref
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** What MainActivity does at start, its tabs, pushes, the update and the HTTP cache. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * store is private, so reflection reads it; byEmail returns the account record whose
     * deviceToken the registration test polls.
     */
    private fun account(email: String) = TestBackend.server.javaClass.getDeclaredField("store")
        .apply { isAccessible = true }.get(TestBackend.server).let { it as Store }.byEmail(email)

    @Test
    fun registersTheDeviceTokenAndTheTopic() {
        main()
        val local = FirebaseInstanceId.getInstance().instanceId.result!!.token
        // Token registration runs after start without blocking, so the test polls the server's
        // record until it matches the local token.
        TestBackend.idleUntil { account("student@example.com").deviceToken == local }
        // Topic subscriptions are read from the shared preferences file the messaging code writes,
        // under the key topics.
        val topics = TestBackend.context.getSharedPreferences("stub_firebase_messaging", Context.MODE_PRIVATE)
        assertEquals(setOf("ALL"), topics.getStringSet("topics", null))
        assertEquals("subscribe", Pref(TestBackend.context).getNotifications())
    }

    @Test
    fun aCoursePushShowsANotificationThatOpensTheCourse() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val image = TestBackend.server.baseUrl.replace("/api/", "/files/img/course2.png")
        service.onMessageReceived(RemoteMessage(mapOf("course_id" to "2", "type" to "1", "title" to "New lesson",
            "body" to "Computer Basics has a new lecture", "image" to image)))
        val shown = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("New lesson", shown.extras.getString(Notification.EXTRA_TITLE))
        // The image URL in the push makes the service attach a large icon.
        assertNotNull(shown.getLargeIcon())
        // A second push for course 3, with no body or image, must post its own notification
        // instead of replacing the first.
        service.onMessageReceived(RemoteMessage(mapOf("course_id" to "3", "type" to "1", "title" to "Next lesson")))
        val opened = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications
            .map { shadowOf(it.contentIntent).savedIntent.apply { opens(CourseDetailActivity::class.java) }.getIntExtra("course_id", 0) }
        assertEquals(listOf(2, 3), opened.sorted())
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    /** MainActivity told of a newer version, its update accepted and the storage permission asked for. */
    private fun updateAccepted(): MainActivity {
        // The server reports the higher version only while main starts; finally restores it even
        // if no dialog appears, so later tests see the usual version.
        TestBackend.server.appVersion = "2.1.8"
        val main = try {
            main().also { TestBackend.idleUntil { dialog() != null } }
        } finally { TestBackend.server.appVersion = "2.1.7" }
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The permission is requested after the button's click is handled, so this polls.
        TestBackend.idleUntil { shadowOf(main).lastRequestedPermission != null }
        return main
    }

    @Test
    fun aNewerVersionAsksToUpdateAndDownloadsTheApk() {
        val main = updateAccepted()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
        main.onRequestPermissionsResult(111, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val done = main.getString(R.string.download_complete_text)
        // Completion is shown by the dialog's message text; the APK must then exist under the
        // external Download directory.
        TestBackend.idleUntil { dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == done }
        assertTrue(File(Environment.getExternalStorageDirectory(), "Download/aungmyin.apk").length() > 0)
    }

    @Test
    fun anApkDownloadThatFailsClosesItsProgressAndSaysSo() {
        val main = updateAccepted()
        ListsSupport.backendDown {
            main.onRequestPermissionsResult(111, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
            // The progress dialog is captured before the failure so it can be checked closed
            // afterwards.
            val progress = dialog()!!
            TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.http_error_txt) }
            assertTrue(!progress.isShowing)
        }
    }

    @Test
    fun aCourseLinkOpensTheCourse() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.learning-site.example/course/3"))
        // The link resolves through the manifest's intent filters, and MainActivity must be its
        // handler before it forwards course 3.
        val handler = TestBackend.context.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(MainActivity::class.java.name, handler)
        main(link)
        assertEquals(3, Browse.started().opens(CourseDetailActivity::class.java, "course_id"))
    }

    @Test
    fun cachesTheProfile() {
        main(email = "subscriber@example.com")
        val pref = Pref(TestBackend.context)
        TestBackend.idleUntil { pref.getUserProfile() != null }
        // Profile email, package, user code and user id must all be cached, in that order.
        assertEquals(listOf("subscriber@example.com", 1, "AM00003", "3"),
            listOf(pref.getUserProfile()!!.email, pref.getUserPackage(), pref.getUserCode(), pref.getUserId()))
    }

    @Test
    fun bottomTabsShowTheirFragmentsAndSearchOpensFromExplore() {
        val main = main()
        val nav = main.findViewById<BottomNavigationView>(R.id.navigation)
        val search = main.findViewById<View>(R.id.search_iv)
        // Reads the fragment now in the container each time it is called.
        fun shown() = main.supportFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(shown() is ExploreFragment)
        search.performClick()
        Browse.started().opens(SearchActivity::class.java)
        nav.selectedItemId = R.id.nav_my_course
        val myCourses = shown()
        assertTrue(myCourses is MyCoursesFragment)
        assertEquals(View.GONE, search.visibility)
        // Selecting the current tab again must keep the same fragment instance.
        nav.selectedItemId = R.id.nav_my_course
        assertTrue(myCourses === shown())
        nav.selectedItemId = R.id.nav_blog
        assertTrue(shown() is BlogFragment)
        nav.selectedItemId = R.id.nav_profile
        assertTrue(shown() is UserProfileFragment)
        nav.selectedItemId = R.id.nav_explore
        assertTrue(shown() is ExploreFragment)
        // No plain Fragment may be left in the manager after all the switching.
        assertTrue(main.supportFragmentManager.fragments.none { it.javaClass == Fragment::class.java })
    }

    @Test
    fun anExpiredTokenShowsTheErrorFrameAndGoesBackToLogin() {
        // The expired token makes the first course request fail.
        Pref(TestBackend.context).setToken("stub.expired")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val explore = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as ExploreFragment
        val tab = explore.childFragmentManager.fragments.filterIsInstance<ExploreCertificateCourseFragment>().first().requireView()
        TestBackend.idleUntil { tab.findViewById<View>(R.id.error_frame).visibility == View.VISIBLE }
        assertEquals(View.GONE, tab.findViewById<View>(R.id.rl_data).visibility)
        val login = Browse.started()
        login.opens(LoginActivity::class.java)
        // CLEAR_TASK must be set, so back cannot return to the screen with the bad token.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(main.isFinishing)
        assertEquals("", Pref(TestBackend.context).getToken())

        // After signing in again, retry in the same tab must load data; the fragment is looked up
        // anew in case its view was recreated.
        TestBackend.signIn()
        tab.findViewById<View>(R.id.btn_retry).performClick()
        TestBackend.idleUntil { explore.childFragmentManager.fragments.filterIsInstance<ExploreCertificateCourseFragment>()
            .first().view?.findViewById<View>(R.id.rl_data)?.visibility == View.VISIBLE }
    }

    @Test
    fun offlineAListSeenBeforeComesFromTheCache() {
        val token = "Bearer " + TestBackend.signIn()
        val api = ELearningApi.create(TestBackend.context)
        // The first call must reach the network, so its response is stored in the HTTP cache.
        assertNotNull(api.getCategories(token).execute().raw().networkResponse())
        val connectivity = TestBackend.context.getSystemService(ConnectivityManager::class.java)
        // With no active network, the second call must be answered with no network response, from
        // that cache.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = api.getCategories(token).execute()
        assertNull(offline.raw().networkResponse())
        assertEquals(listOf("Business", "Technology", "Language"), offline.body()!!.data.map { it.name })
    }
}
