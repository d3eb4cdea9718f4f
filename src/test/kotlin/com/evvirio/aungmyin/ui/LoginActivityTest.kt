/*
 * Checks LoginActivity's two start paths: with no token the login layout and its four sign-in
 * buttons show, each with text; after TestBackend.signIn the layout is hidden, the token is
 * swapped for a new one and MainActivity starts.
 */
package com.evvirio.aungmyin.ui

import android.view.View
import android.widget.TextView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.TestBackend
import com.evvirio.aungmyin.ui.activities.LoginActivity
import com.evvirio.aungmyin.ui.activities.MainActivity
import com.evvirio.aungmyin.utils.Pref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun withoutTokenShowsTheSignInButtons() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.login_layout).visibility)
        for (id in listOf(R.id.btn_login_email, R.id.btn_login_fb, R.id.btn_login_google, R.id.btn_login_acc_kit)) {
            val button = activity.findViewById<TextView>(id)
            assertEquals(View.VISIBLE, button.visibility)
            assertNotEquals("", button.text.toString())
        }
    }

    @Test
    fun withTokenRefreshesItAndGoesOnToMain() {
        val old = TestBackend.signIn()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.login_layout).visibility)
        // The token refresh is a network round trip, so the test waits for the activity to finish
        // before reading the started intent.
        TestBackend.idleUntil { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The stored token must differ from the one signIn returned, showing it was refreshed
        // rather than kept.
        assertNotEquals(old, Pref(activity).getToken())
    }
}
