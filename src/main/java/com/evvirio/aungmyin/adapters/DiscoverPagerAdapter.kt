/*
 * Supplies a two-page fragment pager: position 0 is DiscoverFragment and any other position is
 * DiscoverCertificateCourseFragment. getTabView builds a separate custom tab view with centered
 * text.
 */
package com.evvirio.aungmyin.adapters

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.fragments.DiscoverCertificateCourseFragment
import com.evvirio.aungmyin.ui.fragments.DiscoverFragment

class DiscoverPagerAdapter(fm : FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int = 2

    /**
     * FragmentPagerAdapter calls this only when it holds no fragment for the position, so a new
     * fragment is built once per page.
     */
    override fun getItem(position: Int): Fragment =
        if (position == 0) DiscoverFragment() else DiscoverCertificateCourseFragment()




    fun getTabView(context: Context, text: String): View {
        // With a null parent, the root layout params from customtab are ignored until the tab
        // layout adds this view.
        val tabOne = LayoutInflater.from(context).inflate(R.layout.customtab, null)
        val tv_name =
            tabOne.findViewById(R.id.tab_name) as TextView
        tv_name.setText(text)
        tv_name.setGravity(Gravity.CENTER)
        return tabOne
    }
}
