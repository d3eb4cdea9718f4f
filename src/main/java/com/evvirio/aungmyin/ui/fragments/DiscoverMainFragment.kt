/*
 * Hosts a two-tab discover screen: a TabLayout bound to a non-swipeable pager whose pages come
 * from DiscoverPagerAdapter. The starting tab comes from the fragment arguments set by
 * newInstance. onCreateView only inflates the layout and looks up the views. onResume rebuilds the
 * adapter, tab labels, indicator color and selection listener every time the fragment resumes.
 * Selecting a tab saves its position in Pref and switches the indicator color.
 */
package com.evvirio.aungmyin.ui.fragments

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.DiscoverPagerAdapter
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.ui.NoSwipeViewPager
import com.google.android.material.tabs.TabLayout

/**
 * Key written by newInstance and read back in onCreate.
 */
private const val ARG_TABID = "tab_id"
private const val ARG_PARAM2 = "param2"

class DiscoverMainFragment : Fragment() {
    private val TAG = DiscoverMainFragment::class.java.simpleName

    private var tabId: Int = 0
    private lateinit var tabsDiscover : TabLayout
    private lateinit var pagerDiscover : NoSwipeViewPager
    private var tabListener: TabLayout.OnTabSelectedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // tabId is read only when the bundle holds exactly one entry; otherwise it stays 0,
            // the first tab. For example, newInstance(1) stores one entry, so tabId becomes 1.
            if (arguments!!.size() == 1) {
                tabId = arguments!!.getInt(ARG_TABID)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val activity = (activity as AppCompatActivity)
        // Requires the host to be an AppCompatActivity with a support action bar; the cast and the
        // !! throw otherwise.
        activity.supportActionBar!!.setDisplayShowTitleEnabled(false)

        val view = inflater.inflate(R.layout.fragment_discover_main, container, false)
        pagerDiscover = view.findViewById(R.id.pager_discover)
        tabsDiscover = view.findViewById(R.id.tabs_discover)

        return view
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onResume() {
        super.onResume()
        // A new adapter replaces the pager's previous one on every resume, and the tabs below are
        // rebuilt from it.
        val adapter = DiscoverPagerAdapter(childFragmentManager)
        pagerDiscover.adapter = adapter
        // Creates one tab per adapter page, so tabCount below follows the adapter.
        tabsDiscover.setupWithViewPager(pagerDiscover)
        pagerDiscover.setEnableSwipe(false)
        val tabCount: Int = tabsDiscover.tabCount
        // Index 0 gets the subscription label, every other index the certificate label; colors are
        // set only for indexes 0 and 1.
        for (i in 0 until tabCount) {
            val tabAt: TabLayout.Tab = tabsDiscover.getTabAt(i)!!
            var text = ""
            text = if(i==0){
                MmUtils(context!!).convert(context!!.resources.getString(R.string.tab_subscription_course_mm),context!!.resources.getString(R.string.tab_subscription_course)) }else{
                MmUtils(context!!).convert(context!!.resources.getString(R.string.tab_certificate_course_mm),context!!.resources.getString(R.string.tab_certificate_course))
            }
            tabAt.customView = adapter.getTabView(context!!,text)
            val getLabelText = tabAt.customView?.findViewById<TextView>(R.id.tab_name)
            // The one-argument setTextAppearance needs API 23, and it is applied when SDK_INT
            // is 23 or above.
            if (Build.VERSION.SDK_INT >= 23 && getLabelText != null){
                getLabelText.setTextAppearance(R.style.tabStyle)
            }
            if (i ==0){
                getLabelText?.setTextColor(ContextCompat.getColor(context!!,R.color.category_title))
            }else if (i==1) {
                getLabelText?.setTextColor(ContextCompat.getColor(context!!,R.color.certificate_category_title))
            }
        }

        // Indicator color follows tabId: 0 uses the category color, any other value the
        // certificate color, the same rule the listener applies later.
        if (tabId == 0) {
            tabsDiscover.setSelectedTabIndicatorColor(ContextCompat.getColor(context!!,R.color.category_title))
        } else {
            tabsDiscover.setSelectedTabIndicatorColor(ContextCompat.getColor(context!!,R.color.certificate_category_title))
        }

        // getTabAt returns null for an out-of-range tabId, so no tab is selected in that case.
        val tabAt = tabsDiscover.getTabAt(tabId)
        tabAt?.select()

        // onResume runs on each return to the fragment, so the listener stored from the previous
        // resume is removed to keep only one attached.
        tabListener?.let { tabsDiscover.removeOnTabSelectedListener(it) }
        val listener = object: TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
                DebuggingLog.logInfo("")
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                DebuggingLog.logInfo("")
            }

            // Both branches save the position; only the indicator color differs: position 0 uses
            // the category color, every other position the certificate color.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val selectedExploreTab: Int = tab.position
                if(selectedExploreTab==0) {
                    Pref(context!!).setSelectedExploreTab(selectedExploreTab)
                    tabsDiscover.setSelectedTabIndicatorColor(ContextCompat.getColor(context!!,R.color.category_title))
                }else{
                    Pref(context!!).setSelectedExploreTab(selectedExploreTab)
                    tabsDiscover.setSelectedTabIndicatorColor(ContextCompat.getColor(context!!,R.color.certificate_category_title))
                }
            }
        }
        tabListener = listener
        tabsDiscover.addOnTabSelectedListener(listener)
    }

    companion object {
        /**
         * Stores tabId as the fragment's only argument, which matches the single-entry check in
         * onCreate.
         */
        fun newInstance(tabId:Int) = DiscoverMainFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_TABID, tabId)
                }
            }
    }
}
