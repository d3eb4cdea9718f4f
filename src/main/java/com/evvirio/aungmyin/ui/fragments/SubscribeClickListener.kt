/*
 * On click, calls the fragment's refreshSubscribeApprove() and then stores "no approve" in Pref,
 * using the attached fragment's context.
 */
package com.evvirio.aungmyin.ui.fragments

import android.view.View
import com.evvirio.aungmyin.utils.Pref

class SubscribeClickListener(val fragment: UserProfileFragment) : View.OnClickListener{

    override fun onClick(v: View?) {
        fragment.refreshSubscribeApprove()
        Pref(fragment.context!!).setPackageExist("no approve")
    }
}
