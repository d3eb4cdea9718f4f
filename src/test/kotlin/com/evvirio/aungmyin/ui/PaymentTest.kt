/*
 * Robolectric tests that drive the subscription, course-purchase, bank-information and coupon
 * screens against the server that TestBackend runs. Each test first makes its own account with
 * newAccount, which registers over HTTP, signs in and stores the profile in Pref, so the screens
 * read that session. Robolectric does not start the activities a screen launches, so each test
 * pops the started Intent with shadowOf(...).nextStartedActivity and builds the next screen from
 * it by hand. Network results arrive asynchronously and are waited out with TestBackend.idleUntil.
 * List rows are reached through rows and banks, and result dialogs through alertAfter.
 */
package com.evvirio.aungmyin.ui

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.TestBackend
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.ui.activities.BankInfoDetailActivity
import com.evvirio.aungmyin.ui.activities.BuyCoursePaymentActivity
import com.evvirio.aungmyin.ui.activities.LoginActivity
import com.evvirio.aungmyin.ui.activities.Payment2C2PActivity
import com.evvirio.aungmyin.ui.activities.SubscriptPaymentActivity
import com.evvirio.aungmyin.ui.activities.TermsAndConditionActivity
import com.evvirio.aungmyin.ui.fragments.UserProfileFragment
import com.evvirio.aungmyin.ui.plan.PackageActivity
import com.evvirio.aungmyin.utils.Pref
import com.kbzbank.payment.KBZPayActivity
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    /**
     * A getter, so the context is read from TestBackend on every use rather than captured once.
     */
    private val ctx: Context get() = TestBackend.context

    /** A new account (no other test's orders touch it), signed in, its profile stored as MainActivity stores it. */
    private fun newAccount(phone: String? = "09123456789"): String {
        // The random UUID keeps every account distinct, so orders and subscriptions recorded by
        // earlier tests never apply to it.
        val email = "payer-${UUID.randomUUID()}@example.com"
        // When phone is null, org.json's put removes the key, so the account is registered with no
        // phone; phoneDialogRefusesBadNumbersAndKeepsAGoodOne depends on this.
        val body = JSONObject().put("name", "Payer").put("email", email).put("password", "secret123").put("phone", phone)
        // Only the registration's effect on the server matters, so the response is closed unread.
        OkHttpClient().newCall(Request.Builder().url(TestBackend.server.baseUrl + "register")
            .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()).execute().close()
        val token = TestBackend.signIn(email)
        // The screens and later assertions read the stored profile, for example its phone, so it
        // must be saved before any screen is built; the !! fails the test at once if the profile
        // call returns no body.
        Pref(ctx).setUserProfile(ELearningApi.create(ctx).getUserProfile("Bearer $token").execute().body()!!)
        return email
    }

    /** The list's rows once [n] items have arrived, all laid out. */
    private fun rows(rv: RecyclerView, n: Int): List<View> {
        // An adapter that is still null counts as 0 items, so this keeps waiting until the list is
        // set and has at least n items.
        TestBackend.idleUntil { (rv.adapter?.itemCount ?: 0) >= n }
        // Nothing lays out the RecyclerView by itself here, so it is measured and laid out by
        // hand. The 20000-pixel exact height is tall enough that every row, for example all five
        // bank rows, becomes a child, because childCount only counts rows that were laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return List(rv.childCount) { rv.getChildAt(it) }
    }

    /**
     * Each bank screen is expected to list five rows. The course-purchase screen keeps them in a
     * RecyclerView with a different id.
     */
    private fun banks(screen: AppCompatActivity) = rows(screen.findViewById(
        if (screen is BuyCoursePaymentActivity) R.id.rv_buy_course_bank_info else R.id.rv_bank_info), 5)

    /**
     * package_id is passed as a String, the same form the terms screen sends (see
     * chosenPackageGoesThroughTheTermsToPayment).
     */
    private fun payment(packageId: String) = Robolectric.buildActivity(SubscriptPaymentActivity::class.java,
        Intent(ctx, SubscriptPaymentActivity::class.java).putExtra("package_id", packageId)).setup()

    /**
     * UserProfileFragment is hosted in a bare AppCompatActivity. commitNow makes its views exist
     * before the host is returned, so callers can click them at once.
     */
    private fun profile(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().also {
        it.supportFragmentManager.beginTransaction().add(android.R.id.content, UserProfileFragment()).commitNow()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The next AlertDialog shown after [before], once it has come. */
    private fun alertAfter(before: Dialog? = null): AlertDialog {
        // getLatestDialog keeps returning the previous dialog until a new one is shown, so the
        // wait compares by identity with before. Otherwise a test could read the earlier alert's
        // message.
        TestBackend.idleUntil { ShadowDialog.getLatestDialog().let { it is AlertDialog && it !== before } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * android.R.id.message is the TextView that AlertDialog puts its message in.
     */
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun AlertDialog.ok() {
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets the button's handler run, for example finishing the screen,
        // before the caller checks isFinishing.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun bankInformationFromProfileListsCopiesDialsAndOpensDetail() {
        newAccount()
        val host = profile()
        host.findViewById<View>(R.id.tv_bank_info).performClick()
        // nextStartedActivity also removes the intent from the queue, so each later call reads the
        // next launch.
        val started = shadowOf(host).nextStartedActivity
        // The default is true, so this only passes if the profile tab explicitly sends false to
        // hide the subscribe buttons.
        assertFalse(started.getBooleanExtra("subscribe_visible", true))
        val screen = Robolectric.buildActivity(SubscriptPaymentActivity::class.java, started).setup().get()
        val rows = banks(screen)
        // Index i of this list is the expected card colour of row i, so the check also fixes the
        // order of the five bank rows.
        val colours = listOf(R.color.twoCTwoP_color, R.color.kbz_color, R.color.kbz_pay_color, R.color.wave_color, R.color.cb_bank_color)
        rows.forEachIndexed { i, row ->
            assertEquals(ContextCompat.getColor(ctx, colours[i]), row.findViewById<CardView>(R.id.llAccountData).cardBackgroundColor.defaultColor)
            assertEquals(View.GONE, row.findViewById<View>(R.id.subscribe_btn).visibility)
        }
        assertEquals("Payment with KBZ Bank", rows[1].text(R.id.bank_name_tv))
        assertEquals("Call", rows[1].text(R.id.phone_call))

        rows[1].findViewById<View>(R.id.btnCopy).performClick()
        // The !! fails the test if the copy button put nothing on the clipboard.
        val clip = (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("0123 4567 8901", clip.getItemAt(0).text.toString())

        rows[1].findViewById<View>(R.id.phone_call).performClick()
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:09100000002", dial.dataString)

        rows[1].findViewById<View>(R.id.cv_bank_info).performClick()
        // The detail screen is built from the intent the card click started, so whatever extras
        // the list passes are what it shows.
        val detail = Robolectric.buildActivity(BankInfoDetailActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        assertEquals("0123 4567 8901", detail.window.decorView.text(R.id.tv_account_no))
        // The QR image loads asynchronously, so the call button is only pressed once the image has
        // arrived.
        TestBackend.idleUntil { detail.findViewById<ImageView>(R.id.iv_bank_qr_code).drawable != null }
        detail.findViewById<View>(R.id.btn_call_phone).performClick()
        assertEquals("tel:09100000002", shadowOf(detail).nextStartedActivity.dataString)
    }

    @Test
    fun chosenPackageGoesThroughTheTermsToPayment() {
        newAccount()
        val list = Robolectric.buildActivity(PackageActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.package_rv)
        var rows = rows(rv, 2)
        assertEquals("Total Ks 27,000", rows[1].text(R.id.price_tv))
        assertEquals("Ks 4,500 per month", rows[1].text(R.id.price_tv_discount))
        assertEquals("Save 10%", rows[1].text(R.id.tv_discount_percent))
        // The adapter starts with its position 1 (the second row) chosen.
        assertEquals(listOf(View.GONE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.sub_btn).visibility })

        rows[0].performClick()
        // The click makes the list rebind, so the rows are read and laid out again before their
        // buttons are checked.
        rows = rows(rv, 2)
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.sub_btn).visibility })
        rows[0].findViewById<View>(R.id.sub_btn).performClick()
        val toTerms = shadowOf(list).nextStartedActivity
        // Here package_id is an Int; the terms screen passes it on as the String "1", as checked
        // at the end of this test.
        assertEquals(1, toTerms.getIntExtra("package_id", 0))
        assertTrue(list.isFinishing)

        val terms = Robolectric.buildActivity(TermsAndConditionActivity::class.java, toTerms).setup().get()
        val agree = terms.findViewById<View>(R.id.btn_agree_terms)
        // The agree button only becomes enabled after the terms text has loaded, so the text is
        // checked after this wait.
        TestBackend.idleUntil { agree.isEnabled }
        assertEquals("A subscription starts when its payment is approved.", terms.window.decorView.text(R.id.tv_terms_and_condition))
        agree.performClick()
        val toPayment = shadowOf(terms).nextStartedActivity
        assertEquals(SubscriptPaymentActivity::class.java.name, toPayment.component!!.className)
        assertEquals("1", toPayment.getStringExtra("package_id"))
    }

    @Test
    fun termsNotAgreedGoNoFurtherAndAListWithoutSessionShowsTheError() {
        newAccount()
        val terms = Robolectric.buildActivity(TermsAndConditionActivity::class.java,
            Intent(ctx, TermsAndConditionActivity::class.java).putExtra("package_id", 2)).setup().get()
        terms.findViewById<View>(R.id.btn_disagree_terms).performClick()
        assertTrue(terms.isFinishing)
        // A null next intent shows that disagreeing launched nothing and only finished the screen.
        assertNull(shadowOf(terms).nextStartedActivity)

        // A token the server does not know makes the package request fail; the list is expected to
        // show its error group, hide the progress bar, stay empty and send the user to sign-in.
        Pref(ctx).setToken("stub.expired")
        val list = Robolectric.buildActivity(PackageActivity::class.java).setup().get()
        TestBackend.idleUntil { list.findViewById<View>(R.id.error_gp).visibility == View.VISIBLE }
        assertEquals(View.GONE, list.findViewById<View>(R.id.pg).visibility)
        assertEquals(0, list.findViewById<RecyclerView>(R.id.package_rv).adapter!!.itemCount)
        assertEquals(LoginActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun bankTransferRecordsAPendingSubscription() {
        newAccount()
        val screen = payment("2").get()
        val row = banks(screen)[1]
        // On the subscription screen the row button reads Subscribe; the course screen labels the
        // same button Buy Course.
        assertEquals("Subscribe", row.text(R.id.subscribe_btn))
        row.findViewById<View>(R.id.subscribe_btn).performClick()
        val done = alertAfter()
        assertEquals(ctx.getString(R.string.subscribe_success_msg), done.message())
        done.ok()
        assertTrue(screen.isFinishing)
        val profile = ELearningApi.create(ctx).getUserProfile("Bearer " + Pref(ctx).getToken()).execute().body()!!
        // A bank transfer only records the order, so userPackage stays 0 until the payment is
        // approved.
        assertEquals(0, profile.userPackage)
    }

    @Test
    fun alreadySubscribedOrPendingIsToldSo() {
        // newAccount returns the e-mail, which markSubscribed uses to mark that account as already
        // subscribed before its screen opens.
        TestBackend.server.markSubscribed(newAccount())
        val row = banks(payment("1").get())[3]
        row.findViewById<View>(R.id.subscribe_btn).performClick()
        val subscribed = alertAfter()
        assertEquals(ctx.getString(R.string.subscribe_alert_msg), subscribed.message())

        // The second account has no subscription, so its first order succeeds and the second, made
        // from row 4 on the same screen, meets the pending order.
        newAccount()
        val screen = payment("1").get()
        val rows = banks(screen)
        rows[3].findViewById<View>(R.id.subscribe_btn).performClick()
        // The previous account's alert may still be the latest dialog, so the wait excludes it.
        val first = alertAfter(subscribed)
        assertEquals(ctx.getString(R.string.subscribe_success_msg), first.message())
        rows[4].findViewById<View>(R.id.subscribe_btn).performClick()
        assertEquals(ctx.getString(R.string.subscribe_alert_msg), alertAfter(first).message())
    }

    @Test
    fun phoneDialogRefusesBadNumbersAndKeepsAGoodOne() {
        newAccount(phone = null)
        val screen = payment("1").get()
        banks(screen)[1].findViewById<View>(R.id.subscribe_btn).performClick()
        val ask = ShadowDialog.getLatestDialog()
        val phone = ask.findViewById<EditText>(R.id.et_package_confirm_phone_no)
        for (bad in listOf("", "091234567", "09123456789012", "09 123 456 78", "+95-912345678")) {
            phone.setText(bad)
            // The error is cleared before each click, so every assertion sees an error set by this
            // attempt and not one left over from the last.
            phone.error = null
            ask.findViewById<View>(R.id.btn_add_phone_no).performClick()
            // The bad input is the assertion message, so a failure names the number that got
            // through.
            assertEquals(bad, ctx.getString(R.string.phone_no_format_incorrect), phone.error?.toString())
            assertTrue(ask.isShowing)
        }
        phone.setText("+959123456789")
        ask.findViewById<View>(R.id.btn_add_phone_no).performClick()
        assertEquals(ctx.getString(R.string.subscribe_success_msg), alertAfter().message())
        assertFalse(ask.isShowing)
        // The accepted number is also written into the stored profile, not only sent with the
        // order.
        assertEquals("+959123456789", Pref(ctx).getUserProfile()!!.phone)
    }

    @Test
    fun kbzPayOpensTheStandInAndTheCheckFindsItUnpaid() {
        newAccount()
        val controller = payment("1")
        val screen = controller.get()
        banks(screen)[2].findViewById<View>(R.id.subscribe_btn).performClick()
        // The order is created over the network before the KBZ Pay activity starts, so the test
        // waits for the launch.
        TestBackend.idleUntil { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(KBZPayActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        val order = ShadowLog.getLogsForTag("KBZPay").last().msg
        // The logged order string must carry its fields in this order, with a prepay_id made of
        // KPORD and digits and a numeric timestamp at the end.
        assertTrue(order, Regex("appid=.+&merch_code=.+&nonce_str=\\w+&prepay_id=KPORD\\d+&timestamp=\\d+$").containsMatchIn(order))

        val beforeCheck = ShadowDialog.getLatestDialog()
        // Going through pause, stop, restart and resume is what triggers the payment check when
        // the screen comes back to the front.
        controller.pause().stop().restart().resume()
        // The wait ends once a dialog shown after the launch has also been dismissed, which marks
        // the check as done. No toast and an unfinished screen then show that an unpaid order is
        // neither reported nor treated as paid.
        TestBackend.idleUntil { ShadowDialog.getLatestDialog().let { it !== beforeCheck && !it.isShowing } }
        assertNull(ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun twoC2PLoadsItsFormAndShowsTheFailure() {
        newAccount()
        val screen = payment("2").get()
        banks(screen)[0].findViewById<View>(R.id.subscribe_btn).performClick()
        // Choosing 2C2P finishes the payment screen and starts Payment2C2PActivity with the intent
        // that is read next.
        assertTrue(screen.isFinishing)
        val pay = Robolectric.buildActivity(Payment2C2PActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val web = pay.findViewById<WebView>(R.id.wv1)
        // lastLoadData holds the HTML handed to the WebView, a form that posts the session token
        // and package id.
        val html = shadowOf(web).lastLoadData.data
        assertTrue(html.contains("action=\"https://payments.example/payment/2c2p\" method=\"POST\""))
        assertTrue(html.contains("name=\"user_token\" value=\"${Pref(ctx).getToken()}\""))
        assertTrue(html.contains("name=\"package_id\" value=\"2\""))

        // Calling onPageFinished with an error URL simulates the WebView landing on the failure
        // page, which should raise the Fail. alert.
        shadowOf(web).webViewClient.onPageFinished(web, "https://payments.example/payment/2c2p/error")
        val fail = alertAfter()
        assertEquals("Fail.", fail.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        fail.ok()
        assertTrue(pay.isFinishing)
    }

    @Test
    fun buyingACertificateCourseRecordsTheOrderAndLeavesItUnbought() {
        val email = newAccount()
        val screen = Robolectric.buildActivity(BuyCoursePaymentActivity::class.java, Intent(ctx, BuyCoursePaymentActivity::class.java)
            .putExtra("course_id", 21).putExtra("isBoughtCourse", 0)).setup().get()
        val row = banks(screen)[1]
        assertEquals("Buy Course", row.text(R.id.subscribe_btn))
        row.findViewById<View>(R.id.subscribe_btn).performClick()
        val done = alertAfter()
        assertEquals(ctx.getString(R.string.buy_course_success_msg), done.message())
        done.ok()
        assertTrue(screen.isFinishing)

        // A local function, so each call asks the server again and the second call sees
        // markBought.
        fun purchased() = ELearningApi.create(ctx).getCertificateCourseDetail("21", "Bearer " + Pref(ctx).getToken())
            .execute().body()!!.purchaseCourse
        assertEquals(0, purchased())
        TestBackend.server.markBought(email, 21)
        assertEquals(1, purchased())
    }

    @Test
    fun buyingAgainIsToldPendingOrAlreadyBought() {
        val email = newAccount()
        // Each call builds a new screen, so the pending and bought states below come from the
        // server and not from anything held by a screen.
        fun buy(bought: Int): List<View> = banks(Robolectric.buildActivity(BuyCoursePaymentActivity::class.java,
            Intent(ctx, BuyCoursePaymentActivity::class.java).putExtra("course_id", 22).putExtra("isBoughtCourse", bought)).setup().get())
        // Row 4 is used throughout, so the pending and already-bought answers do not depend on
        // which bank was chosen for the first order.
        buy(0)[4].findViewById<View>(R.id.subscribe_btn).performClick()
        val first = alertAfter()
        buy(0)[4].findViewById<View>(R.id.subscribe_btn).performClick()
        val pending = alertAfter(first)
        assertEquals(ctx.getString(R.string.buy_course_pending_msg), pending.message())

        TestBackend.server.markBought(email, 22)
        buy(0)[4].findViewById<View>(R.id.subscribe_btn).performClick()
        assertEquals(ctx.getString(R.string.buy_course_already_msg), alertAfter(pending).message())
        // With isBoughtCourse 1, no row shows a buy button at all.
        assertTrue(buy(1).all { it.findViewById<View>(R.id.subscribe_btn).visibility == View.GONE })
    }

    @Test
    fun couponDialogRefusesAnEmptyCode() {
        newAccount()
        val host = profile()
        host.findViewById<View>(R.id.tv_coupon_top_up).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // A code of only spaces counts as empty, so the code is trimmed before it is checked.
        dialog.findViewById<EditText>(R.id.redeem_ed).setText("   ")
        dialog.findViewById<View>(R.id.redeem_btn).performClick()
        assertEquals(ctx.getString(R.string.empty_coupon_code_en), ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
    }

    /** The coupon flow runs up to CouponCodeEncrypt, whose key lives in a native library that is not in the project. */
    @Test
    fun couponCodeStopsAtTheHiddenKey() {
        newAccount()
        val host = profile()
        host.findViewById<View>(R.id.tv_coupon_top_up).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.redeem_ed).setText("WELCOME2024")
        // The click throws LinkageError out of performClick, so the test catches it with
        // assertThrows.
        val stop = assertThrows(LinkageError::class.java) { dialog.findViewById<View>(R.id.redeem_btn).performClick() }
        // The error may be wrapped, so the whole cause chain is searched for the matching name.
        assertTrue(generateSequence<Throwable>(stop) { it.cause }.any { Regex("native-lib|CouponCodeEncrypt").containsMatchIn(it.toString()) })
    }
}
