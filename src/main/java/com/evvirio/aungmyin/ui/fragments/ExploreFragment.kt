/*
 * Shows a pager of course lists under a tab strip, with one tab per adapter page. The starting tab
 * index comes from the fragment arguments. The view is built in onCreateView, which attaches the
 * adapter, gives each tab a custom title view and colour, and selects the starting tab. A listener
 * then saves each selected index in Pref and recolours the indicator.
 */
package com.evvirio.aungmyin.ui.fragments

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.ExplorePagerAdapter
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.ui.NoSwipeViewPager
import com.google.android.material.tabs.TabLayout

private const val ARG_TABID = "tab_id"
private const val ARG_PARAM2 = "param2"

class ExploreFragment : Fragment() {

    private var tabId: Int = 0

    private val TAG = ExploreFragment::class.java.simpleName
    private lateinit var pagerAdapter: ExplorePagerAdapter
    private lateinit var tabsExplore: TabLayout
    private lateinit var pagerExplore: NoSwipeViewPager


    companion object {
        fun newInstance(tabId: Int) =
            ExploreFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_TABID, tabId)

                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The bundle from newInstance holds exactly one entry, so tabId is read from it. Any
            // other bundle size leaves tabId at 0, and so does a missing bundle.
            if (it.size() == 1) tabId = it.getInt(ARG_TABID)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {


        (activity as AppCompatActivity).supportActionBar!!.setDisplayShowTitleEnabled(false)
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_explore, container, false)
        pagerExplore = view.findViewById(R.id.pager_explore)
        tabsExplore = view.findViewById(R.id.tabs_explore)
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        pagerAdapter = ExplorePagerAdapter(childFragmentManager)
        pagerExplore.adapter = pagerAdapter
        // This creates the tabs from the adapter's pages, so the loop below must run after it or
        // tabCount would be zero.
        tabsExplore.setupWithViewPager(pagerExplore)
        pagerExplore.setEnableSwipe(false)

        for (i in 0 until tabsExplore.tabCount) {
            tabsExplore.getTabAt(i)!!.also { tab ->
                val title = when (i) {
                    // Index 0 gets its title from the subscription string pair, and every other
                    // index from the certificate pair; MmUtils.convert receives the _mm resource
                    // first and the plain one second.
                    0 -> MmUtils(context!!).convert(
                        context!!.resources.getString(R.string.tab_subscription_course_mm),
                        context!!.resources.getString(R.string.tab_subscription_course)
                    )

                    else -> MmUtils(context!!).convert(
                        context!!.resources.getString(R.string.tab_certificate_course_mm),
                        context!!.resources.getString(R.string.tab_certificate_course)
                    )
                }

                // The custom view replaces the default tab label, so styling has to go to its
                // tab_name TextView. The nullable cast means a layout without that view simply
                // skips styling.
                tab.customView = pagerAdapter.getTabView(context!!, title)
                val tv = tab.customView?.findViewById<View>(R.id.tab_name) as TextView?

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The one-argument setTextAppearance exists only from API 23, hence the
                    // version check; older devices keep the layout's text style.
                    tv?.setTextAppearance(R.style.tabStyle)
                }

                // Only indices 0 and 1 get a colour; any further tab keeps the colour from its
                // layout.
                when (i) {
                    0 -> {
                        tv?.setTextColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.category_title
                            )
                        )
                    }
                    1 -> {
                        tv?.setTextColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.certificate_category_title
                            )
                        )
                    }
                    else -> {

                    }
                }
            }

        }
        // getTabAt returns null for an index outside the tab range, and then the select call below
        // does nothing.
        val selectedTab = tabsExplore.getTabAt(tabId)
        // The listener is attached only after select, so selecting the starting tab does not fire
        // onTabSelected. That is why the indicator colour is set here by hand, and why Pref is not
        // written for the first tab shown.
        if (tabId == 0) tabsExplore.setSelectedTabIndicatorColor(
            ContextCompat.getColor(
                context!!,
                R.color.category_title
            )
        )
        else tabsExplore.setSelectedTabIndicatorColor(
            ContextCompat.getColor(
                context!!,
                R.color.certificate_category_title
            )
        )
        selectedTab?.select()
        tabsExplore.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                DebuggingLog.logInfo("")
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                DebuggingLog.logInfo("")
            }

            // Both branches store the index in Pref and differ only in colour. For example,
            // position 1 stores 1 and switches the indicator to certificate_category_title, while
            // position 0 stores 0 and uses category_title.
            override fun onTabSelected(tab: TabLayout.Tab) {
                var position = tab.position;
                when (position) {
                    0 -> {
                        Pref(context!!).selectedExploreTab = position
                        tabsExplore.setSelectedTabIndicatorColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.category_title
                            )
                        )
                    }
                    else -> {
                        Pref(context!!).selectedExploreTab = position
                        tabsExplore.setSelectedTabIndicatorColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.certificate_category_title
                            )
                        )
                    }
                }
            }
        })

        return view
    }

    /**
     * No extra work happens on resume; the tabs keep the state set in onCreateView.
     */
    override fun onResume() {
        super.onResume()

    }


}
