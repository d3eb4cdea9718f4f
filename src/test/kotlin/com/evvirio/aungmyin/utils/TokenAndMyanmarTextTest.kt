/*
 * Tests two app helpers under Robolectric: how checkTokenExpired answers server errors, and how
 * MmUtils and Rabbit handle Myanmar text. The token tests seed the token through Pref, hand
 * checkTokenExpired a JSON body and a status code, then read back the latest AlertDialog, the
 * stored token and the next started activity.
 */
package com.evvirio.aungmyin.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.activities.LoginActivity
import me.myatminsoe.mdetect.MDetect
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class TokenAndMyanmarTextTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Each call builds a new plain Activity, taken through its full lifecycle, to host the
     * dialogs.
     */
    private fun screen() = Robolectric.buildActivity(Activity::class.java).setup().get()
    private fun error(text: String) = """{"error":"$text"}"""
    private fun message() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    @Test
    fun checkTokenExpiredShowsTheLocalTextOfEachKnownError() {
        val activity = screen()
        val texts = mapOf("The token has been blacklisted" to R.string.token_blacklist_en,
            "Only 2 devices Access" to R.string.two_device_only_login, "invalid_credentials" to R.string.email_pwd_not_match,
            "The email has already been taken." to R.string.email_duplicate_en,
            "Please subscribe to see this video" to R.string.unsubscribe_user_en)
        // Each known server text at status 400 must show its own localized string.
        for ((serverText, local) in texts) {
            checkTokenExpired(activity, error(serverText), 400)
            assertEquals(activity.getString(local), message())
        }
        // Status 429 selects its text even with an empty body.
        checkTokenExpired(activity, "", 429)
        assertEquals(activity.getString(R.string.many_request_time_en), message())
        val last = ShadowAlertDialog.getLatestAlertDialog()
        // An unknown text opens no new dialog, so the latest dialog stays the same object.
        checkTokenExpired(activity, error("Something else"), 400)
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun checkTokenExpiredSignsOutOnAMissingOrExpiredTokenAndAfterUserNotFound() {
        for (serverText in listOf("Token expired", "Token not provided")) {
            Pref(context).setToken("old")
            // A fresh screen is needed each time because the one before is left finishing.
            val activity = screen()
            checkTokenExpired(activity, error(serverText), 401)
            assertSignedOut(activity)
        }
        Pref(context).setToken("old")
        val activity = screen()
        // For a 404 the token survives while the dialog is open. Sign-out comes only after its
        // positive button is clicked and the main looper is idled to run the queued work.
        checkTokenExpired(activity, error("User not found"), 404)
        assertEquals(activity.getString(R.string.user_no_exist), message())
        assertEquals("old", Pref(context).getToken())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertSignedOut(activity)
    }

    private fun assertSignedOut(activity: Activity) {
        assertEquals("", Pref(context).getToken())
        assertTrue(activity.isFinishing)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // assertEquals on the flags means no flag besides these two may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
    }

    @Test
    fun mmUtilsConvertPicksTheLanguageAndTheFontsEncoding() {
        val mm = "မြန်မာ"
        // Until the language is Myanmar, the second argument is returned. A null first argument
        // also falls back to it.
        assertEquals("Burmese", MmUtils(context).convert(mm, "Burmese"))
        Pref(context).setLanguage("Myanmar")
        assertEquals(mm, MmUtils(context).convert(mm, "Burmese"))
        assertEquals("Profile", MmUtils(context).convert(null, "Profile"))
        onAZawgyiFont { assertEquals(Rabbit.uni2zg(mm), MmUtils(context).convert(mm, "Burmese")) }
        // The non-digit "a" is absent from the three-digit result.
        assertEquals("၁၂၃", MmUtils(context).convertDigit("1a23"))
    }

    /** Runs [check] as on a device whose font draws Zawgyi (MDetect measures that at start). */
    private fun onAZawgyiFont(check: () -> Unit) {
        val field = MDetect::class.java.getDeclaredField("unicode").apply { isAccessible = true }
        val before = field.getBoolean(null)
        field.setBoolean(null, false)
        // The finally block restores the measured flag, so other tests never see the forced value.
        try { check() } finally { field.setBoolean(null, before) }
    }

    @Test
    fun rabbitConvertsToZawgyiAndBack() {
        // medial ra with vowel e, vowel e, kinzi, a stacked consonant
        val words = mapOf("ပြော" to "ေျပာ", "မေ" to "ေမ", "အင်္ဂလိပ်" to "အဂၤလိပ္", "ကမ္ဘာ" to "ကမၻာ")
        for ((unicode, zawgyi) in words) {
            assertEquals(zawgyi, Rabbit.uni2zg(unicode))
            assertEquals(unicode, Rabbit.zg2uni(zawgyi))
        }
    }
}
