/*
 * Shared helpers and two Robolectric test classes for sign-in, registration, password and profile
 * flows. Backend calls TestBackend.server directly over OkHttp to register accounts, log in from
 * other devices and read profiles, so tests can set up and check server state without going
 * through the app; the extension functions shorten view access and reading started intents.
 * SignInTest walks from LoginActivity through the e-mail form, the sign-in kits, the privacy
 * policy and the user-type choice. AccountTest seeds Pref as a signed-in session and drives the
 * profile tab, profile editing and password change. Both classes read TestBackend.server in
 * @Before, before any activity is built.
 */
package com.evvirio.aungmyin.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.TestBackend
import com.evvirio.aungmyin.ui.activities.*
import com.evvirio.aungmyin.ui.lists.ListsSupport
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.viewobjects.DeviceData
import com.evvirio.aungmyin.viewobjects.UserProfile
import com.google.gson.Gson
import okhttp3.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.Duration

/** What the sign-in and account tests set up or check on the backend stand-in, and how they drive screens. */
internal object Backend {
    /**
     * The tests compare this value by equality with the device_data extra carried between screens.
     * Its id is also written as ANDROID_ID in loginScreen.
     */
    val device = DeviceData("test-device", Build.BRAND, Build.MODEL)

    /**
     * nanoTime gives each call a different address within a run.
     */
    fun newEmail() = "user${System.nanoTime()}@example.com"

    /**
     * A body makes this a JSON POST and no body makes it a GET. A token adds a Bearer header. The
     * reply is parsed as JSON whatever its status, so error replies such as {"error": ...} can be
     * read. use closes the response, and the !! throws if it has no body.
     */
    fun call(path: String, body: JSONObject? = null, token: String? = null): JSONObject {
        val request = Request.Builder().url(TestBackend.server.baseUrl + path)
        token?.let { request.header("Authorization", "Bearer $it") }
        body?.let { request.post(RequestBody.create(MediaType.parse("application/json"), it.toString())) }
        OkHttpClient().newCall(request.build()).execute().use { return JSONObject(it.body()!!.string()) }
    }

    /** A new account, name "Tester", password secret123: its profile and a token. */
    fun register(email: String = newEmail()): JSONObject = call("register", JSONObject().put("name", "Tester")
        .put("email", email).put("password", "secret123").put("phone", "09111222333"))

    fun profile(token: String) = call("profile", token = token)

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** The sign-in screen of a device that granted the phone-state permission. */
    fun loginScreen(): LoginActivity {
        val app = RuntimeEnvironment.getApplication()
        // Granting READ_PHONE_STATE and setting ANDROID_ID lets the sign-in screen read the device
        // id test-device.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, device.id)
        return Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    /**
     * Returns null until an AlertDialog has been shown, which lets callers poll it inside
     * idleUntil.
     */
    fun dialogMessage(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }
}

internal fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
internal fun Activity.click(id: Int) = findViewById<View>(id).performClick()
internal fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
/**
 * Returns null when the dialog has no view with that id, unlike the Activity versions, which
 * throw.
 */
internal fun Dialog.text(id: Int) = findViewById<TextView>(id)?.text?.toString()
internal fun Activity.error(id: Int) = findViewById<EditText>(id).error?.toString()
/**
 * Each call pops the next started intent, so calling next or nextIntent twice reads two different
 * launches.
 */
internal fun Activity.next(): String = shadowOf(this).nextStartedActivity.component!!.className
internal fun Activity.nextIntent(): Intent = shadowOf(this).nextStartedActivity

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackendBeforeTheAppReachesIt() {
        // Only reads TestBackend.server, so it is initialised before any activity is built.
        TestBackend.server
    }

    @Test
    fun aStoredTokenTheServerNoLongerKnowsLeadsBackToSignIn() {
        Pref(context).setToken("expired-token")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // LoginActivity is expected to check the stored token, finish, start a new LoginActivity
        // and clear the token to "".
        TestBackend.idleUntil { login.isFinishing }
        assertEquals(LoginActivity::class.java.name, login.next())
        assertEquals("", Pref(login).getToken())
    }

    @Test
    fun emailLoginGoesOnToThePrivacyPolicy() {
        val login = Backend.loginScreen()
        login.click(R.id.btn_login_email)
        val form = Backend.launch<LoginEmailActivity>(login.nextIntent())
        form.type(R.id.et_email_name, "student@example.com")
        form.type(R.id.et_email_password, "secret123")
        form.click(R.id.btn_email_login)
        TestBackend.idleUntil { form.isFinishing }
        val next = form.nextIntent()
        assertEquals(PrivacyPolicyActivity::class.java.name, next.component!!.className)
        // The device data from the sign-in screen is passed on to the privacy policy.
        assertEquals(Backend.device, next.getSerializableExtra("device_data"))
        assertEquals("Student", Backend.profile(Pref(form).getToken()).getString("name"))
    }

    @Test
    fun emailLoginRefusesBadEmailsAWrongPasswordAndAThirdDevice() {
        val form = emailForm()
        form.click(R.id.btn_email_login)
        // An empty form is refused before any request is made.
        assertNotNull(form.error(R.id.et_email_name))
        form.type(R.id.et_email_name, "student@example")
        form.type(R.id.et_email_password, "secret123")
        form.click(R.id.btn_email_login)
        assertNotNull(form.error(R.id.et_email_name))
        val email = Backend.register().getString("email")
        // Two logins from other devices use up the account's device slots, so a correct password
        // from Backend.device is refused as a third device.
        for (device in listOf("phone-a", "phone-b")) {
            Backend.call("login", JSONObject().put("email", email).put("password", "secret123").put("device_id", device))
        }
        for ((password, refusal) in listOf("wrong-password" to R.string.email_pwd_not_match, "secret123" to R.string.two_device_only_login)) {
            form.type(R.id.et_email_name, email)
            form.type(R.id.et_email_password, password)
            form.click(R.id.btn_email_login)
            // Each attempt waits until the latest alert shows the expected refusal, the mismatch
            // message first and then the two-device message.
            TestBackend.idleUntil { Backend.dialogMessage() == form.getString(refusal) }
        }
    }

    @Test
    fun facebookSignIn() = signsIn(R.id.btn_login_fb, "student@example.com", Backend.newEmail(), "email")

    @Test
    fun googleSignIn() = signsIn(R.id.btn_login_google, "student@example.com", Backend.newEmail(), "email")

    @Test
    fun phoneSignInThroughTheSmsKit() =
        signsIn(R.id.btn_login_acc_kit, "09123456789", "09" + System.nanoTime() % 1_000_000_000, "phone")

    /** A known account goes on to the privacy policy, a new one to the user-type choice. */
    private fun signsIn(button: Int, known: String, fresh: String, field: String) {
        for ((account, screen) in listOf(known to PrivacyPolicyActivity::class.java, fresh to LoginTypeActivity::class.java)) {
            val login = Backend.loginScreen()
            login.click(button)
            val request = shadowOf(login).nextStartedActivityForResult
            val kit = Backend.launch<Activity>(request.intent)
            kit.type(android.R.id.edit, account)
            kit.click(android.R.id.button1)
            shadowOf(login).receiveResult(request.intent, shadowOf(kit).resultCode, shadowOf(kit).resultIntent)
            TestBackend.idleUntil { login.isFinishing }
            assertEquals(screen.name, login.next())
            assertEquals(account, Backend.profile(Pref(login).getToken()).getString(field))
            // The token is cleared so the next round starts signed out.
            Pref(login).clearToken()
        }
    }

    @Test
    fun registerSignsTheNewAccountIn() {
        val form = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val email = Backend.newEmail()
        fill(form, email, "09123123123")
        form.click(R.id.save)
        TestBackend.idleUntil { form.isFinishing }
        assertEquals(MainActivity::class.java.name, form.next())
        val profile = Backend.profile(Pref(form).getToken())
        assertEquals(email, profile.getString("email"))
        assertEquals("09123123123", profile.getString("phone"))
    }

    @Test
    fun registerChecksItsFieldsThePhoneFormatAndATakenEmail() {
        val form = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        form.click(R.id.save)
        // Checks stop at the first bad field, so each step fixes one field and reveals the next
        // error.
        assertEquals("Please enter user name", form.error(R.id.et_reg_user_name))
        fill(form, Backend.newEmail(), "0912")
        form.type(R.id.et_reg_confirm_pwd, "other-password")
        form.click(R.id.save)
        assertEquals("Please enter the same password as above", form.error(R.id.et_reg_confirm_pwd))
        form.type(R.id.et_reg_confirm_pwd, "secret123")
        form.click(R.id.save)
        // The four-digit phone 0912 is refused by the app before any request.
        assertEquals(form.getString(R.string.phone_no_format_incorrect), form.error(R.id.et_reg_phone_no))
        // An empty phone passes the app's checks, so the taken e-mail is refused by the server,
        // whose message arrives as a toast.
        fill(form, "student@example.com", "")
        form.click(R.id.save)
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "The email has already been taken." }
        assertFalse(form.isFinishing)
    }

    private fun fill(form: Activity, email: String, phone: String) {
        form.type(R.id.et_reg_user_name, "New Learner")
        form.type(R.id.et_reg_email_name, email)
        form.type(R.id.et_reg_password, "secret123")
        form.type(R.id.et_reg_confirm_pwd, "secret123")
        form.type(R.id.et_reg_phone_no, phone)
    }

    @Test
    fun forgotPasswordAcceptsAKnownEmailOnly() {
        val reset = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get()
        reset.type(R.id.et_send_email_pwd_reset, "nobody@example.com")
        reset.click(R.id.btn_send_email_pwd_reset)
        // An unknown e-mail only shows a toast and leaves the screen open; a known one finishes it
        // and leads to sign-in.
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "This email is not register!" }
        reset.type(R.id.et_send_email_pwd_reset, "student@example.com")
        reset.click(R.id.btn_send_email_pwd_reset)
        TestBackend.idleUntil { reset.isFinishing }
        assertEquals("Please login again with reset password.", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, reset.next())
    }

    @Test
    fun aNewUserChoosesAUserType() {
        val account = Backend.register()
        Pref(context).setToken(account.getString("token"))
        val choice = typeChoice()
        choice.click(R.id.btnGoHome)
        assertEquals("Please Select Login Type", ShadowToast.getTextOfLatestToast())
        // Moves the main looper clock on two seconds before a type is chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Choosing the row at position 1 is expected to store usertype_id 2 on the server.
        choice.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        choice.click(R.id.btnGoHome)
        TestBackend.idleUntil { choice.isFinishing }
        val next = choice.nextIntent()
        assertEquals(PrivacyPolicyActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("login_success", false))
        assertEquals(2, Backend.profile(account.getString("token")).getInt("usertype_id"))
    }

    @Test
    fun privacyPolicyGateLeadsToMainOnlyAfterSignIn() {
        val gate = Backend.launch<PrivacyPolicyActivity>(Intent(context, PrivacyPolicyActivity::class.java)
            .putExtra("login_success", true).putExtra("device_data", Backend.device))
        // With login_success set, accepting leads to MainActivity and passes the device data on.
        gate.click(R.id.btn_accept_policy)
        val main = gate.nextIntent()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(Backend.device, main.getSerializableExtra("device_data"))
        val login = Backend.loginScreen()
        login.click(R.id.tvPrivacyPolicy)
        // Opened from the sign-in screen's link without login_success, the policy is read-only and
        // hides the accept button.
        val readOnly = Backend.launch<PrivacyPolicyActivity>(login.nextIntent())
        assertEquals(View.GONE, readOnly.findViewById<View>(R.id.btn_accept_policy).visibility)
    }

    @Test
    fun languageSwitchTurnsTheTextsMyanmarAndBack() {
        var screen = typeChoice()
        for ((language, prompt) in listOf("Myanmar" to R.string.choose_login_type_mm, "English" to R.string.choose_login_type)) {
            // Each tap stores the other language and starts a new type-choice screen, so the first
            // tap gives Myanmar and the second English again.
            screen.click(R.id.ivChangeLanguage)
            assertEquals(language, Pref(context).getLanguage())
            screen = typeChoice(screen.nextIntent())
            assertEquals(context.getString(prompt), screen.text(R.id.tvChooseLoginType))
        }
    }

    private fun emailForm(): LoginEmailActivity = Backend.launch(Intent(context, LoginEmailActivity::class.java)
        .putExtra("device_data", Backend.device))

    private fun typeChoice(intent: Intent = Intent(context, LoginTypeActivity::class.java)
        .putExtra("login_success", true).putExtra("device_data", Backend.device)): LoginTypeActivity {
        val choice = Backend.launch<LoginTypeActivity>(intent)
        // A null adapter counts as empty; the wait lasts until the user types have loaded.
        TestBackend.idleUntil { (choice.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0) > 0 }
        return choice
    }
}

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackendBeforeTheAppReachesIt() {
        TestBackend.server
    }

    /** A new e-mail account, stored as sign-in and MainActivity's profile load leave it. */
    private fun signedIn(): JSONObject {
        val account = Backend.register()
        val pref = Pref(context)
        pref.setToken(account.getString("token"))
        pref.setProvider("email")
        pref.setUserId(account.getInt("id").toString())
        pref.setUserProfile(Gson().fromJson(account.toString(), UserProfile::class.java))
        context.getSharedPreferences("data", 0).edit().putInt("email_user_id", account.getInt("id")).apply()
        return account
    }

    private fun profileTab(): MainActivity {
        // The stored navigation label makes MainActivity open on the profile tab. The wait ends
        // once the registered name Tester is shown.
        Pref(context).setNavigationLabel("profile")
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(context, MainActivity::class.java).putExtra("device_data", Backend.device)).setup().get()
        TestBackend.idleUntil { main.text(R.id.tv_user_profile_name) == "Tester" }
        return main
    }

    @Test
    fun theProfileTabShowsTheSignedInUser() {
        val account = signedIn()
        val main = profileTab()
        assertEquals(account.getInt("id").toString(), main.text(R.id.tv_user_id))
    }

    @Test
    fun logoutReturnsToSignInAndTheOldTokenIsRefused() {
        val token = signedIn().getString("token")
        val main = profileTab()
        main.click(R.id.tv_logout)
        TestBackend.idleUntil { main.isFinishing }
        assertEquals(LoginActivity::class.java.name, main.next())
        assertEquals("", Pref(context).getToken())
        // Logging out also ends the token on the server side, so a later profile call with it
        // returns this error.
        assertEquals("The token has been blacklisted", Backend.profile(token).getString("error"))
    }

    @Test
    fun editProfileChangesNameAndPhoneButRefusesABadPhone() {
        val token = signedIn().getString("token")
        val edit = Robolectric.buildActivity(ProfileEditActivity::class.java).setup().get()
        TestBackend.idleUntil { edit.text(R.id.et_profile_name) == "Tester" }
        edit.type(R.id.et_profile_name, "Renamed")
        edit.type(R.id.et_phone_no, "12345")
        shadowOf(edit).clickMenuItem(R.id.nav_save)
        // The five-digit phone is refused locally, so nothing is saved until it is fixed.
        assertEquals(edit.getString(R.string.phone_no_format_incorrect), edit.error(R.id.et_phone_no))
        edit.type(R.id.et_phone_no, "09444555666")
        shadowOf(edit).clickMenuItem(R.id.nav_save)
        TestBackend.idleUntil { edit.isFinishing }
        val profile = Backend.profile(token)
        assertEquals("Renamed", profile.getString("name"))
        assertEquals("09444555666", profile.getString("phone"))
    }

    @Test
    fun editProfileWithTheBackendDownHidesItsLoadingDialogsAndSaysSo() {
        signedIn()
        // Inside backendDown every request fails, so both the initial load and the save end in an
        // error toast.
        ListsSupport.backendDown {
            val edit = Robolectric.buildActivity(ProfileEditActivity::class.java).setup().get()
            val loading = ShadowDialog.getLatestDialog()
            // Toasts are counted, the first from the failed load and the second from the failed
            // save, so each wait tells them apart.
            TestBackend.idleUntil { ShadowToast.shownToastCount() == 1 }
            assertTrue(!loading.isShowing)
            edit.type(R.id.et_profile_name, "Renamed")
            shadowOf(edit).clickMenuItem(R.id.nav_save)
            val saving = ShadowDialog.getLatestDialog()
            TestBackend.idleUntil { ShadowToast.shownToastCount() == 2 }
            assertEquals(edit.getString(R.string.http_error_txt), ShadowToast.getTextOfLatestToast())
            // A failed save must dismiss its progress dialog and keep the screen open so the edit
            // is not lost.
            assertTrue(!saving.isShowing && !edit.isFinishing)
        }
    }

    @Test
    fun changePasswordRefusesAWrongOldPasswordAndLogsOutAfterAChange() {
        val email = signedIn().getString("email")
        val form = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        form.type(R.id.et_old_password, "not-my-password")
        form.type(R.id.et_new_password, "newpass123")
        form.click(R.id.btn_change_pwd)
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "Current Password is not correct." }
        form.type(R.id.et_old_password, "secret123")
        form.type(R.id.et_new_password, "newpass123")
        form.click(R.id.btn_change_pwd)
        // The success dialog must be confirmed before the screen signs out and finishes.
        TestBackend.idleUntil { ShadowDialog.getLatestDialog()?.text(android.R.id.message) == "Password has been changed successfully!" }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        TestBackend.idleUntil { form.isFinishing }
        assertEquals(LoginActivity::class.java.name, form.next())
        assertEquals("", Pref(context).getToken())
        // The new password works for a fresh server login afterwards.
        assertTrue(TestBackend.login(email, "newpass123").isNotEmpty())
    }

    @Test
    fun aTokenTheServerNoLongerKnowsSignsTheUserOut() {
        signedIn()
        Pref(context).setToken("never-issued")
        val edit = Robolectric.buildActivity(ProfileEditActivity::class.java).setup().get()
        TestBackend.idleUntil { edit.isFinishing }
        val next = edit.nextIntent()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The flags are compared exactly, so LoginActivity must start as a new, cleared task with
        // no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertEquals("", Pref(context).getToken())
    }
}
