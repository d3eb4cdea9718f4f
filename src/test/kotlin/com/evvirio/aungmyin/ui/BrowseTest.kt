/*
 * Drives the browsing screens against the StubServer backend. The Browse object signs in, starts
 * activities, waits for RecyclerView rows and reads the intents that taps start. BrowseTest uses
 * it on the explore tabs, the category screens, search, the Discover fragments and two paging data
 * sources. Names such as Computer Basics and ids such as 21 come from the backend's fixed
 * catalogue. Waits go through TestBackend.idleUntil, because network replies reach the views
 * through main looper callbacks.
 */
package com.evvirio.aungmyin.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.paging.PageKeyedDataSource
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.TestBackend
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.pagingwithnetwork.CertifiateCategoryDataSource
import com.evvirio.aungmyin.pagingwithnetwork.FreeCourseDataSource
import com.evvirio.aungmyin.ui.Browse.opens
import com.evvirio.aungmyin.ui.Browse.main
import com.evvirio.aungmyin.ui.Browse.rows
import com.evvirio.aungmyin.ui.Browse.start
import com.evvirio.aungmyin.ui.Browse.tap
import com.evvirio.aungmyin.ui.Browse.texts
import com.evvirio.aungmyin.ui.activities.*
import com.evvirio.aungmyin.ui.fragments.*
import com.evvirio.aungmyin.ui.lists.ListsSupport
import com.evvirio.aungmyin.ui.plan.PackageActivity
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.viewobjects.*
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Helpers of the browsing tests. */
object Browse {
    /** MainActivity as LoginActivity starts it, with a stored token of [email]. */
    fun main(intent: Intent? = null, email: String = "student@example.com"): MainActivity {
        // Stores a fresh token first, so the activity comes up signed in as [email].
        TestBackend.signIn(email)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent()): T {
        TestBackend.signIn()
        // setClass points the given intent at cls and keeps any extras the caller added.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get()
    }

    /** The visible texts under [v]. */
    fun texts(v: View): List<String> = when {
        // A hidden view is skipped together with all its children. A TextView gives its text
        // unless blank, and a ViewGroup gives its children's texts in child order.
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits until [rv] holds at least [n] rows, then returns the texts of those on screen. */
    fun rows(rv: RecyclerView, n: Int = 1): List<String> {
        // itemCount shows the data arrived, and childCount shows rows are laid out; texts reads
        // only the attached rows, not all n.
        TestBackend.idleUntil { (rv.adapter?.itemCount ?: 0) >= n && rv.childCount > 0 }
        return texts(rv)
    }

    /** Taps row [pos] of [rv] and returns the intent it starts. */
    fun tap(rv: RecyclerView, pos: Int = 0): Intent {
        // Fails with a null error if row pos has no view holder, for example when it is not laid
        // out.
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        return started()
    }

    /** The next activity started, from any context. */
    fun started(): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent from the application's queue, so each call
        // returns the next one.
        TestBackend.idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /** Checks that the intent opens [cls] and returns its extra [key]. */
    fun Intent.opens(cls: Class<*>, key: String? = null): Any? {
        assertEquals(cls.name, component!!.className)
        // With no key only the class is checked and null is returned. extras!! fails when the
        // intent carries no extras.
        return key?.let { extras!!.get(it) }
    }
}

/** The explore tabs, category and search screens and the Discover fragments. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {

    /**
     * Takes the explore fragment from the activity's container and returns the view of its first
     * child fragment of type T. The reified T lets filterIsInstance pick the tab class.
     */
    private inline fun <reified T : Fragment> MainActivity.tab(): View {
        val explore = supportFragmentManager.findFragmentById(R.id.fragment_container) as ExploreFragment
        return explore.childFragmentManager.fragments.filterIsInstance<T>().first().requireView()
    }

    private fun rv(v: View, id: Int) = v.findViewById<RecyclerView>(id)

    private fun subscriptionList(id: Int) = rv(main().tab<SubscriptionExploreFragment>(), id)

    @Test
    fun subscriptionTabShowsBannerAndSectionsAndOpensPackages() {
        val tab = main().tab<SubscriptionExploreFragment>()
        val banner = tab.findViewById<View>(R.id.iv_subscribe)
        TestBackend.idleUntil { banner.visibility == View.VISIBLE && banner.isEnabled }
        assertEquals("Learn without limits", tab.findViewById<TextView>(R.id.title_subscription).text.toString())
        // Each of the four sections must show a row before the banner is tapped; otherwise rows
        // fails by timeout.
        for (id in listOf(R.id.rv_categories, R.id.rv_free_course, R.id.rv_course_order, R.id.rv_popular_course)) rows(rv(tab, id))
        banner.performClick()
        // The package screen is told through subscript_from that it was opened from profile.
        assertEquals("profile", Browse.started().opens(PackageActivity::class.java, "subscript_from"))
    }

    @Test
    fun categoryStripOpensTheCategory() {
        val list = subscriptionList(R.id.rv_categories)
        // The three categories come in server order, so the tap at position 1 opens the second
        // one, whose id is 2.
        assertEquals(listOf("Business", "Technology", "Language"), rows(list, 3))
        assertEquals(2, (tap(list, 1).opens(CoursesByCategoryActivity::class.java, "category") as Category).id)
    }

    @Test
    fun freeCoursesOpenTheCourse() {
        val list = subscriptionList(R.id.rv_free_course)
        assertTrue(rows(list).contains("Computer Basics"))
        assertEquals(2, (tap(list).opens(CourseDetailActivity::class.java, "freeCourse") as FreeCourse).id)
    }

    @Test
    fun recommendedCoursesOpenTheCourse() {
        val list = subscriptionList(R.id.rv_course_order)
        assertTrue(rows(list, 2).containsAll(listOf("Starting a Small Business", "Spoken English")))
        assertEquals(1, (tap(list).opens(CourseDetailActivity::class.java, "recommendedCourse") as RecommendedCourse).id)
    }

    @Test
    fun popularCoursesOpenTheCourse() {
        val list = subscriptionList(R.id.rv_popular_course)
        assertEquals("Computer Basics", rows(list, 3)[0])
        assertEquals(2, (tap(list).opens(CourseDetailActivity::class.java, "popularCourse") as PopularCourse).id)
    }

    @Test
    fun certificateTabListsCertificateCategoriesAndCourses() {
        val main = main()
        // Selecting tab 1 stores the choice, which Pref reads back, and shows the certificate
        // fragment that is looked up next.
        main.findViewById<TabLayout>(R.id.tabs_explore).getTabAt(1)!!.select()
        assertEquals(1, Pref(main).getSelectedExploreTab())
        val tab = main.tab<ExploreCertificateCourseFragment>()
        val categories = rv(tab, R.id.rv_category)
        assertEquals(listOf("Accounting", "Marketing"), rows(categories, 2))
        assertTrue(rows(rv(tab, R.id.rv_popular), 2).contains("Social Media Marketing"))
        val recommended = rv(tab, R.id.rv_recommend)
        assertTrue(rows(recommended).contains("Basic Accounting"))
        val course = tap(recommended).opens(CertificateCourseDetailActivity::class.java, "recommendedCourse")
        assertEquals(21, (course as RecommendedCourse).id)
        assertEquals(12, (tap(categories, 1).opens(CoursesByCertificateCategoryActivity::class.java, "category") as Category).id)
    }

    /** The category screen [cls] for category [id]: its count text, and the extra its first course opens with. */
    private fun categoryScreen(cls: Class<out Activity>, id: Int, detail: Class<*>): Pair<String, CourseByCategory> {
        val screen = start(cls, Intent().putExtra("category", Category(id, "Category $id")))
        val count = screen.findViewById<TextView>(R.id.tv_course_count_inCategory)
        // A non-empty count label is taken as the sign that the category's courses arrived.
        TestBackend.idleUntil { count.text.isNotEmpty() }
        val list = rv(screen.window.decorView, R.id.rv_courses_by_category).also { rows(it) }
        return count.text.toString() to tap(list).opens(detail, "course_by_category") as CourseByCategory
    }

    @Test
    fun categoryScreenCountsAndOpensItsCourses() {
        assertEquals("1 Courses" to 2, categoryScreen(CoursesByCategoryActivity::class.java, 2, CourseDetailActivity::class.java)
            .let { it.first to it.second.id })
    }

    @Test
    fun certificateCategoryScreenCountsAndOpensItsCourses() {
        // Certificate category 12 holds one course, id 22, and it opens in the certificate detail
        // screen.
        assertEquals("1 Courses" to 22, categoryScreen(CoursesByCertificateCategoryActivity::class.java, 12,
            CertificateCourseDetailActivity::class.java).let { it.first to it.second.id })
    }

    /** Types [text] into the search field and returns the rows found, or the empty text. */
    private fun search(screen: SearchActivity, text: String): List<String> {
        val list = screen.findViewById<RecyclerView>(R.id.rv)
        // Clearing the empty text first keeps a message left from an earlier search from ending
        // the wait too soon.
        val empty = screen.findViewById<TextView>(R.id.emppty_tv).apply { this.text = "" }
        screen.findViewById<EditText>(R.id.search_ed).setText(text)
        // The wait needs the progress bar gone and either the empty text set or the list visible
        // with rows. && binds tighter than ||, so the list's two checks go together.
        TestBackend.idleUntil { screen.findViewById<View>(R.id.progress_bar).visibility == View.GONE &&
            (empty.text.isNotEmpty() || list.visibility == View.VISIBLE && list.childCount > 0) }
        // Returns the list's texts when the list is shown; otherwise returns a one-item list
        // holding the empty text.
        return if (list.visibility == View.VISIBLE) texts(list) else listOf(empty.text.toString())
    }

    @Test
    fun searchFindsCoursesByPartOfTheirNameAndOpensThem() {
        val screen = start(SearchActivity::class.java)
        // The lower-case part small finds Starting a Small Business.
        assertTrue(search(screen, "small").contains("Starting a Small Business"))
        assertEquals(1, (tap(screen.findViewById(R.id.rv)).opens(CourseDetailActivity::class.java, "course") as Course).id)
    }

    @Test
    fun searchByMyanmarNameOpensCertificateCoursesAndShowsTheEmptyText() {
        val screen = start(SearchActivity::class.java)
        // A query in Myanmar script finds Basic Accounting, which then opens the certificate
        // detail screen.
        assertTrue(search(screen, "စာရင်းကိုင်").contains("Basic Accounting"))
        tap(screen.findViewById(R.id.rv)).opens(CertificateCourseDetailActivity::class.java)
        assertEquals(listOf("course not founds!"), search(screen, "no such course"))
    }

    /** The two discover tabs, shown in [main]. */
    private fun discoverTabs(main: MainActivity): List<Fragment> {
        // A fresh DiscoverMainFragment replaces the explore fragment. commitNow attaches it at
        // once, and the wait lets it add its two child tabs.
        val discover = DiscoverMainFragment()
        main.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, discover).commitNow()
        TestBackend.idleUntil { discover.childFragmentManager.fragments.size == 2 }
        return discover.childFragmentManager.fragments
    }

    @Test
    fun discoverTabsListCategoriesWithTheirCourses() {
        val tabs = discoverTabs(main())
        val courses = rv(tabs.filterIsInstance<DiscoverFragment>().first().requireView(), R.id.rv_discover)
        assertTrue(rows(courses, 3).containsAll(listOf("Business", "Starting a Small Business")))
        val certificates = rv(tabs.filterIsInstance<DiscoverCertificateCourseFragment>().first().requireView(), R.id.rv_certificate_discover)
        assertTrue(rows(certificates, 2).containsAll(listOf("Accounting", "Basic Accounting")))
    }

    @Test
    fun discoverSearchFieldListsMatchingCoursesAndAFailedSearchKeepsTheUserSignedIn() {
        val main = main()
        val courses = rv(discoverTabs(main).filterIsInstance<DiscoverFragment>().first().requireView(), R.id.rv_discover)
        rows(courses, 3)
        var field: SearchView? = null
        // Retries the lookup until the toolbar's menu holds the Discover search item with its
        // SearchView.
        TestBackend.idleUntil { field = main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search_discover)?.actionView as SearchView?; field != null }
        // Passing submit as false only changes the query text; the filtering below therefore
        // follows the text change, not a submit.
        field!!.setQuery("Small", false)
        // The matches show in a grid, so the wait needs a GridLayoutManager on the list as well as
        // the matching row.
        TestBackend.idleUntil { courses.layoutManager is GridLayoutManager && texts(courses).contains("Starting a Small Business") }
        // The token kept here must survive the failing search below.
        val token = Pref(main).getToken()
        // Inside backendDown the search fails, and the HTTP error toast is shown.
        ListsSupport.backendDown {
            field!!.setQuery("Spoken", false)
            TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.http_error_txt) }
        }
        assertEquals(token, Pref(main).getToken())
    }

    @Test
    fun certificateCategorySourceAsksForCertificateCategories() {
        TestBackend.signIn()
        var names = listOf<String?>()
        // There is no wait here, so the data source answers within loadInitial, and names is set
        // before the assertion.
        CertifiateCategoryDataSource(ELearningApi.create(TestBackend.context), TestBackend.context).loadInitial(
            PageKeyedDataSource.LoadInitialParams(10, false), object : PageKeyedDataSource.LoadInitialCallback<Int, Category>() {
                override fun onResult(data: List<Category>, position: Int, totalCount: Int, previousPageKey: Int?, nextPageKey: Int?) {}
                override fun onResult(data: List<Category>, previousPageKey: Int?, nextPageKey: Int?) { names = data.map { it.name } }
            })
        assertEquals(listOf("Accounting", "Marketing"), names)
    }

    @Test
    fun freeCoursesAskForTheNextPage() {
        val source = FreeCourseDataSource(TestBackend.signIn(), ELearningApi.create(TestBackend.context), TestBackend.context)
        var next: Int? = null
        // LoadParams(2, 10) asks for the page after key 2 with 10 items; the callback then reports
        // 3 as the following key.
        source.loadAfter(PageKeyedDataSource.LoadParams(2, 10), object : PageKeyedDataSource.LoadCallback<Int, FreeCourse>() {
            override fun onResult(data: List<FreeCourse>, adjacentPageKey: Int?) { next = adjacentPageKey }
        })
        TestBackend.idleUntil { next != null }
        assertEquals(3, next)
    }
}
