/*
 * Supplies two fixed explore pages to a ViewPager through FragmentPagerAdapter and builds the
 * custom view used as a tab's label.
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
import com.evvirio.aungmyin.ui.fragments.ExploreCertificateCourseFragment
import com.evvirio.aungmyin.ui.fragments.SubscriptionExploreFragment

class ExplorePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Return the Fragment associated with a specified position.
     *
     * @param position
     */
    override fun getItem(position: Int): Fragment {
        // Position 0 creates a SubscriptionExploreFragment and any other position creates an
        // ExploreCertificateCourseFragment; since getCount returns 2, that other position is 1.
        return if (position != 0)  ExploreCertificateCourseFragment()
        else SubscriptionExploreFragment()
    }

    fun getTabView(context: Context, text: String): View {
        // The layout is inflated with no parent, so its root layout parameters are ignored; the
        // label text is then centred and set to the given string.
        val v: View = LayoutInflater.from(context).inflate(R.layout.customtab, null)
        val tv: TextView = v.findViewById(R.id.tab_name)
        tv.gravity = Gravity.CENTER
        tv.text = text
        return v
    }

    /**
     * Return the number of views available.
     */
    override fun getCount(): Int = 2
}
