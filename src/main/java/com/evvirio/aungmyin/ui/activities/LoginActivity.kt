/*
 * Runs the sign-in screen: it either renews a stored session token or lets the user sign in with
 * Facebook, an SMS kit, Google or email. onCreate reads the stored token. If it is non-empty, the
 * buttons are never wired and refreshToken swaps it for a new one before opening MainActivity;
 * otherwise initializeComponents sets up the buttons and the Facebook callback. onStart gathers
 * the device id, brand and model into deviceData, which every login request and hand-off intent
 * reads. Each provider token goes to ELearningApi with the device fields, and on success the
 * server's loginType picks LoginTypeActivity or PrivacyPolicyActivity.
 */
package com.evvirio.aungmyin.ui.activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import bolts.AppLinks

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.viewobjects.AccKitLogin
import com.evvirio.aungmyin.viewobjects.DeviceData
import com.evvirio.aungmyin.viewobjects.ErrorMessage
import com.evvirio.aungmyin.viewobjects.FbLogin
import com.evvirio.aungmyin.viewobjects.GoogleLogin
import com.evvirio.aungmyin.viewobjects.SmsKitResponseData
import com.evvirio.aungmyin.viewobjects.UserToken
import com.evvirio.aungmyin.utils.MmUtils
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.accountkit.AccountKitLoginResult
import com.facebook.accountkit.ui.AccountKitActivity
import com.facebook.accountkit.ui.AccountKitConfiguration
import com.facebook.accountkit.ui.LoginType
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.JsonParseException

import comm.comquas.ursmskit.ui.URSmsKitActivity

import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeoutException

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Implements View.OnClickListener only for the two Google buttons; every other button gets its own
 * lambda listener in initializeComponents.
 */
class LoginActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var googleSignIn: SignInButton
    private lateinit var loginWithEmail: AppCompatButton
    private lateinit var pbLoginPage: ProgressBar
    private lateinit var loginWithFb: AppCompatButton
    private var dialog: AlertDialog? = null
    private lateinit var deviceData: DeviceData
    private var isLoaded = false
    private lateinit var telephonyManager: TelephonyManager
    private lateinit var callbackManager: CallbackManager
    private lateinit var permissionType: String
    private lateinit var loginWithPhone: AppCompatButton
    private lateinit var loginWithGoogle: AppCompatButton
    /**
     * Opened as the private "data" file in initializeComponents. The Facebook, SMS-kit and Google
     * success callbacks write the user id here under fb_user_id, acc_kit_user_id or
     * google_user_id.
     */
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Holds the stored app token read in onCreate; refreshToken sends it and replaces it with the
     * new token from a successful response.
     */
    private lateinit var token: String
    /**
     * Request code compared in onActivityResult for the AccountKitActivity result started by
     * phoneLogin.
     */
    private val accountKitCode = 99
    private lateinit var loginLayout: ConstraintLayout

    lateinit var view: View
    private lateinit var fbLoginButton: LoginButton
    private lateinit var downloadPb: ProgressBar
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Request code for the Google sign-in intent; onActivityResult passes results with this code
     * to handleSignInResult.
     */
    private val rcSignIn = 1192
    /**
     * User type sent as usertype_id with SMS-kit and Google logins and passed on to the email
     * screen. It stays 0 unless the launching intent carries login_type.
     */
    private var loginType: Int = 0
    lateinit var builder: AlertDialog.Builder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        token = Pref(this).getToken()
        loginLayout = findViewById(R.id.login_layout)
        pbLoginPage = findViewById(R.id.pb_login_page)
        // A non-empty stored token skips the buttons entirely: the layout is hidden behind the
        // progress bar while refreshToken runs, and initializeComponents is not called on this
        // path.
        if (token != "") {
            loginLayout.visibility = View.GONE
            pbLoginPage.visibility = View.VISIBLE
            refreshToken()
        } else {
            initializeComponents()
        }
        // Facebook deeplink.
        val targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, intent)
        // The deep-link target is only logged; no navigation depends on it.
        if (targetUrl != null) {
            Log.i("Activity", "App Link Target URL: $targetUrl")
        }
    }

    /**
     * Logs a Base64 string of the SHA digest of each signing certificate of the package. A failed
     * package lookup or a missing digest algorithm is only logged.
     */
    private fun generateKeyHash() {
        try {
            val info: PackageInfo = this.packageManager.getPackageInfo("com.evvirio.aungmyin", PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                // Flag 0 is Base64.DEFAULT, so each logged string ends with a line break.
                val keyHash = String(Base64.encode(md.digest(), 0))
                Log.e("KeyHash::", keyHash)
            }
        } catch (e1: PackageManager.NameNotFoundException) {
            Log.e("name not found", e1.toString())
        } catch (e: NoSuchAlgorithmException) {
            Log.e("no such an algorithm", e.toString())
        } catch (e: Exception) {
            Log.e("exception", e.toString())
        }
    }

    private fun initializeComponents() {
        sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE)
        supportActionBar?.hide()
        getProgressView()
        permissionType = Manifest.permission.READ_PHONE_STATE
        // The Facebook SDK delivers login results through this manager. onActivityResult forwards
        // every result to it, so the callback registered below can fire.
        callbackManager = CallbackManager.Factory.create()
        googleSignIn = findViewById(R.id.btn_google_login)
        loginWithEmail = findViewById(R.id.btn_login_email)
        loginWithFb = findViewById(R.id.btn_login_fb)
        loginWithPhone = findViewById(R.id.btn_login_acc_kit)
        loginWithGoogle = findViewById(R.id.btn_login_google)
        // The SDK's LoginButton remains the real entry point. loginWithFb clicks it
        // programmatically, and it asks only for the public_profile and email read permissions.
        fbLoginButton = findViewById(R.id.login_button) as LoginButton
        fbLoginButton.setReadPermissions(listOf("public_profile", "email"))
        // Also called from onWindowFocusChanged, so immersive mode is applied both at setup and
        // after focus returns.
        hideSystemUI()
        // Must run before any login request is built, since the listeners read loginType at click
        // time.
        getIntentData()
        loginWithEmail.setOnClickListener {
            val intent = Intent(this, LoginEmailActivity::class.java)
            // deviceData is read when the button is clicked, so this works only once fetchDeviceId
            // has set it. The email screen gets device_data and login_type, and this activity
            // stays on the back stack.
            intent.putExtra("device_data", deviceData)
            intent.putExtra("login_type", loginType)
            startActivity(intent)
        }
        loginWithFb.setOnClickListener {
            Log.d("Fb Success:::", "Clicked")
            if (!isNetworkAvailable(this)) {
                Toast.makeText(this, "Can't connect internet connection.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Offline taps stop at the toast. Otherwise the hidden SDK button starts the Facebook
            // flow, and its result returns through onActivityResult and callbackManager to the
            // callback registered below.
            fbLoginButton.performClick()
        }
        fbLoginButton.registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        // Guards against posting the same Facebook token twice. It is cleared
                        // again when the server login fails, so a later success can try again.
                        if (!isLoaded) {
                            isLoaded = true
                            try {
                                val jsonObject = JSONObject()
                                // deviceData is assigned only in fetchDeviceId, from onStart or the
                                // permission result. It must be set before any login request is
                                // built, or the lateinit read throws.
                                val fbToken = loginResult.accessToken!!.token
                                jsonObject.put("facebook_token", fbToken)
                                jsonObject.put("device_id", deviceData.id)
                                jsonObject.put("device_brand", deviceData.brand)
                                jsonObject.put("device_model", deviceData.model)
                                // The body is UTF-8 JSON, the same media type every request in
                                // this class uses.
                                val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
                                val api = ELearningApi.create(applicationContext)
                                // The Facebook token is sent twice: in the JSON body and as the
                                // Bearer value passed alongside it.
                                val call = api.fbLogin(requestBody, "Bearer " + fbToken.toString())
                                call.enqueue(object : Callback<FbLogin> {
                                    override fun onFailure(call: Call<FbLogin>, t: Throwable) {
                                        isLoaded = false
                                        // Only two cases show a toast. A Gson lenient-parsing
                                        // message, meaning the reply was not JSON, shows Wrong
                                        // Format; any other failure shows the connection toast
                                        // only when the network is down. Otherwise the failure is
                                        // silent apart from resetting isLoaded.
                                        if (t.localizedMessage == "Use JsonReader.setLenient(true) to accept malformed JSON at line 1 column 1 path \$") {
                                            Toast.makeText(this@LoginActivity, "Wrong Format", Toast.LENGTH_SHORT).show()
                                        } else if (!isNetworkAvailable(this@LoginActivity)) {
                                            Toast.makeText(this@LoginActivity, "Facebook cannot login.\n Check your connection.", Toast.LENGTH_SHORT).show()
                                        }
                                    }

                                    override fun onResponse(call: Call<FbLogin>, response: Response<FbLogin>) {
                                        if (response.isSuccessful) {
                                            val data = response.body()!!
                                            // The old token is cleared before the new one is
                                            // written. The Facebook user id goes to the private
                                            // data file, while the token and provider go through
                                            // Pref.
                                            Pref(this@LoginActivity).clearToken()
                                            Pref(this@LoginActivity).setToken(data.token)
                                            sharedPreferences.edit().putInt("fb_user_id", data.id).apply()
                                            Pref(this@LoginActivity).setProvider(data.provider)
                                            // A loginType of null or 0 sends the user to
                                            // LoginTypeActivity to choose one; any other value,
                                            // for example 2, goes straight to gotoMainPage. The
                                            // SMS-kit and Google callbacks branch the same way,
                                            // and both targets finish this activity.
                                            if (data.loginType == null) {
                                                chooseLoginType()
                                            } else {
                                                if (data.loginType != 0) {
                                                    gotoMainPage()
                                                } else {
                                                    chooseLoginType()
                                                }
                                            }
                                        } else {
                                            isLoaded = false
                                            // 422 and 500 get the same toast, and other codes get
                                            // none. In every case a non-null error body still goes
                                            // to showErrorAlert, so a 422 can produce both a toast
                                            // and a dialog.
                                            when (response.raw().code()) {
                                                422 -> {
                                                    Toast.makeText(this@LoginActivity, "Server response is failed.", Toast.LENGTH_SHORT).show()
                                                }
                                                500 -> {
                                                    Toast.makeText(this@LoginActivity, "Server response is failed.", Toast.LENGTH_SHORT).show()
                                                }
                                            }
                                            if (response.errorBody() != null) {
                                                val errorLog = response.errorBody()
                                                showErrorAlert(errorLog?.string()!!)
                                            }
                                        }
                                    }

                                })

                            } catch (e: JsonIOException) {
                                e.printStackTrace()
                            }

                        }
                    }

                    override fun onCancel() {
                        Toast.makeText(this@LoginActivity, "Login Cancel", Toast.LENGTH_LONG).show()
                    }

                    override fun onError(exception: FacebookException) {
                        Toast.makeText(this@LoginActivity, "Facebook cannot login.\n Check your connection.", Toast.LENGTH_LONG).show()
                    }
                }
        )
        // Same offline check as the Facebook button. The SMS kit screen's result comes back to
        // onActivityResult under request code 1234.
        loginWithPhone.setOnClickListener {
            if (!isNetworkAvailable(this)) {
                Toast.makeText(this, "Can't connect internet connection.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            loginWithSmsKit()
        }
        loginWithGoogle.setOnClickListener(this)
        googleSignIn.setOnClickListener(this)
        val registerUser: AppCompatTextView = findViewById(R.id.tv_register_with_email)
        // Registration opens the email screen without login_type and finishes this activity, so
        // going back does not return here.
        registerUser.setOnClickListener {
            val intent = Intent(this, LoginEmailActivity::class.java)
            intent.putExtra("device_data", deviceData)
            startActivity(intent)
            finish()
        }
        val privacyPolicy: AppCompatTextView = findViewById(R.id.tvPrivacyPolicy)
        privacyPolicy.setOnClickListener {
            val intent = Intent(this, PrivacyPolicyActivity::class.java)
            startActivity(intent)
        }
    }

    private fun getIntentData() {
        // loginType is overwritten only when the extra is present. A missing extra leaves the
        // field at 0, and an extra that is not an int also yields the default 0.
        if (intent.extras != null) {
            if (intent.hasExtra("login_type")) {
                this.loginType = intent.getIntExtra("login_type", 0)
            }
        }
    }

    private fun loginWithSmsKit() {
        // The result returns to onActivityResult under 1234, where the data string of a RESULT_OK
        // intent is passed to smsKitLogin.
        val intent = Intent(this, URSmsKitActivity::class.java).putExtra("gmz2yEG4DQgZ9dbp", 1)
        startActivityForResult(intent, 1234)
    }

    /**
     * Posts the stored token. On success it saves the returned token and replaces this screen with
     * MainActivity; failures end in a Retry dialog, a restarted login, or checkTokenExpired.
     */
    private fun refreshToken() {
        val json = JSONObject()
        json.put("token", token)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
        val api = ELearningApi.create(this)
        val call = api.getNewToken(body)
        call.enqueue(object : Callback<UserToken> {
            override fun onFailure(call: Call<UserToken>, t: Throwable) {
                val mmUtils = MmUtils(this@LoginActivity)
                // msg starts as the HTTP error text, which MmUtils.convert produces from both the
                // _mm and the plain resource. An HttpException keeps it, a TimeoutException
                // switches it to the no-connection text, and anything else switches it to a fixed
                // English message.
                var msg = mmUtils.convert(resources.getString(R.string.http_error_txt_mm), resources.getString(R.string.http_error_txt))
                val noConnStr = mmUtils.convert(resources.getString(R.string.no_connection_str_mm), resources.getString(R.string.no_connection_str))
                try {
                    when (t) {
                        is HttpException -> {
                        }
                        is TimeoutException -> {
                            msg = noConnStr
                        }
                        else -> {
                            msg = "Cannot connect to server.\nCheck your connection."
                        }

                    }
                    // Retry calls recreate(), which reruns onCreate. The stored token is untouched
                    // on this path, so refreshToken runs again.
                    if (msg != "") {
                        if (msg == "Invalid Token") {
                            finishAffinity()
                            Pref(this@LoginActivity).clearAll()
                            startActivity(Intent(this@LoginActivity, LoginActivity::class.java))
                        } else {
                            AlertDialog.Builder(this@LoginActivity).setCancelable(false).setMessage(msg)
                                    .setPositiveButton(
                                            "Retry"
                                    ) { _: DialogInterface?, _: Int -> recreate() }.show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onResponse(call: Call<UserToken>, response: Response<UserToken>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        // A successful response with a null body takes no action. newToken is
                        // asserted non-null before it is stored.
                        token = response.body()!!.newToken!!
                        Pref(this@LoginActivity).setToken(token)
                        // overridePendingTransition(0, 0) after both finish and startActivity
                        // suppresses the animations, so the hand-off to MainActivity shows no
                        // transition.
                        finish()
                        overridePendingTransition(0, 0)
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        overridePendingTransition(0, 0)
                    }
                } else {
                    // 500 and 429 are logged and offer the same Retry dialog as a failed request.
                    if (response.raw().code() == 500 || response.raw().code() == 429) {
                        Log.d("Server response ", " is failed.")
                        val mmUtils = MmUtils(this@LoginActivity)
                        AlertDialog.Builder(this@LoginActivity).setCancelable(false)
                                .setMessage(mmUtils.convert(resources.getString(R.string.http_error_txt_mm), resources.getString(R.string.http_error_txt)))
                                .setPositiveButton("Retry") { _: DialogInterface?, _: Int -> recreate() }.show()
                    }else if (response.errorBody() != null) {
                        val errorLog = response.errorBody()
                        val errorLogStr: String = errorLog?.string()!!
                        // An error body containing "Token Invalid" logs out completely: the task's
                        // activities are finished, Pref is cleared, the Facebook session and
                        // current AccessToken are dropped, and a fresh LoginActivity starts. Other
                        // error bodies go, with the status code, to checkTokenExpired.
                        if (errorLogStr.contains("Token Invalid")) {
                            finishAffinity()
                            Pref(this@LoginActivity).clearAll()
                            LoginManager.getInstance().logOut()
                            AccessToken.setCurrentAccessToken(null)
                            startActivity(Intent(this@LoginActivity, LoginActivity::class.java))
                        } else {
                            checkTokenExpired(this@LoginActivity,errorLogStr, response.code())
                        }
                    }
                }
            }
        })
    }

    /**
     * Builds options that request an ID token for the server client id plus the email. It then
     * signs the client out of any cached account before launching the sign-in intent.
     */
    private fun googleLogin() {
        //ask for the data you want to retrieve
        val serverClientId = resources.getString(R.string.server_client_id)
        Log.d("GOOGLE-SIGNIN", serverClientId)
        val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build()
        //init the client with the options you indicated
        mGoogleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions)
        mGoogleSignInClient.signOut()
        signIn(mGoogleSignInClient)
    }

    override fun onClick(v: View?) {


        // Both Google buttons run the same flow; the first only adds a log line. Any other view
        // id, or a null view, is ignored.
        when (v?.id) {
            R.id.btn_google_login -> {
                Log.i("Google ", "Perform Click")
                googleLogin()
            }
            R.id.btn_login_google -> {
                googleLogin()
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Immersive mode without the sticky flag is cleared when the user reveals the system bars,
        // so it is reapplied each time the window regains focus.
        if (hasFocus) {
            hideSystemUI()
        }

    }

    private fun hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    private fun signIn(mGoogleSignInClient: GoogleSignInClient) {
        val signInIntent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, rcSignIn)
    }

    /**
     * Parses the JSON string returned by the SMS kit screen. A null or empty token ends here with
     * no request and no message.
     */
    private fun smsKitLogin(returnString: String) {
        val gson = Gson()
        val smsKitData = gson.fromJson(returnString, SmsKitResponseData::class.java)
        if (!TextUtils.isEmpty(smsKitData.token)) {
            loginWithPhone(smsKitData.token!!)
        }
    }

    /**
     * Sends the SMS-kit token under the accountkit_token key, with the device fields and
     * loginType. On success it stores the id under acc_kit_user_id and branches on loginType like
     * the other providers.
     */
    private fun loginWithPhone(token: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("accountkit_token", token)
            jsonObject.put("device_id", deviceData.id)
            jsonObject.put("device_brand", deviceData.brand)
            jsonObject.put("device_model", deviceData.model)
            jsonObject.put("usertype_id", loginType)
            val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
            val api = ELearningApi.create(this)
            val call = api.accountKitLogin(requestBody)
            call.enqueue(object : Callback<AccKitLogin> {
                override fun onFailure(call: Call<AccKitLogin>, t: Throwable) {
                    try {
                        // HttpException and any other error show the same try-again toast; only a
                        // TimeoutException shows the connection toast.
                        when (t) {
                            is HttpException -> Toast.makeText(this@LoginActivity, "Cannot request this time.Try again.", Toast.LENGTH_SHORT).show()
                            is TimeoutException -> Toast.makeText(this@LoginActivity, "Can't connect internet connection!", Toast.LENGTH_SHORT).show()
                            else -> Toast.makeText(this@LoginActivity, "Cannot request this time.Try again.", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onResponse(call: Call<AccKitLogin>, response: Response<AccKitLogin>) {
                    if (response.isSuccessful) {
                        val result = response.body()!!
                        Pref(this@LoginActivity).clearToken()
                        Pref(this@LoginActivity).setToken(result.token)
                        // id and provider are asserted non-null here. A response body
                        // without them throws inside the callback.
                        sharedPreferences.edit().putInt("acc_kit_user_id", result.id!!).apply()
                        Pref(this@LoginActivity).setProvider(result.provider!!)
                        if (result.loginType == null) {
                            chooseLoginType()
                        } else {
                            if (result.loginType != 0) {
                                gotoMainPage()
                            } else {
                                chooseLoginType()
                            }
                        }
                    } else {
                        // A 500 is only logged, with nothing shown to the user. Any other error
                        // code that has a body goes to showErrorAlert.
                        if (response.raw().code() == 500) {
                            Log.d("Server response::", "failed")
                        } else {
                            if (response.errorBody() != null) {
                                val errorLog = response.errorBody()
                                showErrorAlert(errorLog?.string()!!)
                            }
                        }
                    }
                }
            })
        } catch (e: JsonIOException) {
            e.printStackTrace()
        }
    }

    /**
     * Each request code is checked on its own. Every result, matched or not, is finally passed to
     * callbackManager, so Facebook login results reach the callback registered in
     * initializeComponents.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == rcSignIn) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }

        // Result of the SMS kit login screen.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK results from the SMS kit screen are parsed; the intent and its data
            // string are asserted non-null.
            val returnString = data!!.getStringExtra("data")
            smsKitLogin(returnString!!)
        }

        // Facebook Account Kit login.
        if (requestCode == accountKitCode) {
            val loginResult = data?.getParcelableExtra<AccountKitLoginResult>(
                    "account_kit_log_in_result"
            )!!
            // An error shows the SDK's error-type message, and a cancellation shows a toast.
            if (loginResult.error != null) {
                // show an error message to the user
                val msg = loginResult.error!!.errorType.message
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

            } else if (loginResult.wasCancelled()) {
                // handle cancellation
                Toast.makeText(this, "Login Cancelled", Toast.LENGTH_SHORT).show()

            } else {
                loginResult.accessToken
            }
        }
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) return
    }

    /**
     * getResult with ApiException::class.java rethrows a failed sign-in as ApiException, which
     * skips the server request entirely. Only status code 7 shows a toast; other codes are silent.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            val googleToken = account?.idToken
            val jsonObject = JSONObject()
            // Android's JSONObject.put removes the key when given null, so a null idToken sends a
            // body without google_token.
            jsonObject.put("google_token", googleToken)
            jsonObject.put("device_id", deviceData.id)
            jsonObject.put("device_brand", deviceData.brand)
            jsonObject.put("device_model", deviceData.model)
            jsonObject.put("usertype_id", loginType)
            val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
            val api = ELearningApi.create(this)
            val call = api.googleLogin(requestBody)
            call.enqueue(object : Callback<GoogleLogin?> {
                override fun onFailure(call: Call<GoogleLogin?>, t: Throwable) {
                    // A failure toast appears only for a "timeout" message or when the network is
                    // down; other failures are silent.
                    if (t.message == "timeout" || !isNetworkAvailable(this@LoginActivity)) {
                        Toast.makeText(this@LoginActivity, "Can't connect internet connection!", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onResponse(call: Call<GoogleLogin?>, response: Response<GoogleLogin?>) {
                    if (response.isSuccessful) {
                        val googleLogin = response.body()!!
                        Pref(this@LoginActivity).clearToken()
                        Pref(this@LoginActivity).setToken(googleLogin.token)
                        // id and provider are asserted non-null, as in the SMS-kit response, and
                        // the id is stored under google_user_id.
                        sharedPreferences.edit().putInt("google_user_id", googleLogin.id!!).apply()
                        Pref(this@LoginActivity).setProvider(googleLogin.provider!!)
                        if (googleLogin.loginType == null) {
                            chooseLoginType()
                        } else {
                            if (googleLogin.loginType != 0) {
                                gotoMainPage()
                            } else {
                                chooseLoginType()
                            }
                        }
                    } else {
                        if (response.raw().code() == 500) {
                            Log.d("Server response::", "failed")
                        } else {
                            if (response.errorBody() != null) {
                                val errorLog = response.errorBody()
                                showErrorAlert(errorLog?.string()!!)
                            }
                        }

                    }
                }
            })
        } catch (e: ApiException) {
            if (e.statusCode == 7) {
                Toast.makeText(this, "Cannot connect internet connection.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Starts the Account Kit phone flow with a token response type; its result comes back to
     * onActivityResult under accountKitCode.
     */
    private fun phoneLogin() {
        val intent = Intent(this, AccountKitActivity::class.java)
        val configurationBuilder = AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN)
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build()
        )
        startActivityForResult(intent, accountKitCode)
    }

    /**
     * Parses the error body as ErrorMessage and shows a non-cancellable dialog only for two known
     * values. invalid_credentials becomes Invalid Credentials, and the two-device limit gets its
     * own message.
     */
    fun showErrorAlert(errorStr: String) {
        val gson = GsonBuilder().create()
        val errorMessage: ErrorMessage
        var error = ""
        Log.i("DEEVD ", errorStr)
        try {
            errorMessage = gson.fromJson(errorStr, ErrorMessage::class.java)
            // Other values, including the OAuth token message, show nothing. A null error also
            // falls through, because Kotlin's toString on null gives "null".
            when (errorMessage.error.toString()) {
                "invalid_credentials" -> {
                    error = "Invalid Credentials"
                }
                "Invalid OAuth 2.0 Access Token" -> {
                }
                "Only 2 devices Access" -> {
                    error = "This user cannot login.\n This user has already logged in with two devices."
                }
                else -> {
                }
            }
            if (error != "") {
                AlertDialog.Builder(this).setCancelable(false).setMessage(error)
                        .setPositiveButton(
                                "Ok", null
                        ).show()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JsonParseException) {
            e.printStackTrace()
        }

    }

    /**
     * Runs on every start, including returns from other screens, so deviceData is refreshed each
     * time. Above API 22, READ_PHONE_STATE is requested first if missing, and fetchDeviceId then
     * runs from the permission result.
     */
    override fun onStart() {
        super.onStart()
        Log.d("DeviceId::", Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID))

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!checkIfAlreadyHavePermission()) {
                Log.i("Login A ", "no Permission")
                requestForSpecificPermission()
            } else {
                fetchDeviceId()
                Log.i("Login A ", "has Permission")
            }
        } else {
            fetchDeviceId()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.e("Req Code", requestCode.toString())
        // An empty result, as when the request is interrupted, does nothing, so deviceData stays
        // unset until the next onStart.
        if (grantResults.isNotEmpty()) {
            when (requestCode) {
                101 -> {
                    // fetchDeviceId runs whether the permission is granted or denied, since it
                    // reads only Build fields and ANDROID_ID; a denial only adds the rationale
                    // dialog.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        fetchDeviceId()
                    } else {
                        fetchDeviceId()
                        // shouldShowRequestPermissionRationale returns false after a permanent
                        // denial, so in that case no dialog appears and only fetchDeviceId has
                        // run.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) AlertDialog.Builder(this).apply {
                            setCancelable(false)
                            setTitle(resources.getString(R.string.phone_permission_grant_title))
                            setMessage(resources.getString(R.string.phone_permission_grant_msg))
                            // The dialog cannot be cancelled, and its only button asks again. It
                            // is shown only while the system would still show the prompt.
                            setPositiveButton(android.R.string.yes) { _, _ ->
                                ActivityCompat.requestPermissions(this@LoginActivity, arrayOf(Manifest.permission.READ_PHONE_STATE), 101)
                            }
                            create().show()
                        }

                    }
                }
                else -> {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                }
            }
        }
    }

    /**
     * deviceData and the stored set are written only when ANDROID_ID is non-null. The set is a
     * HashSet, so order is lost and equal values merge: id "abc" with brand and model both "X1"
     * stores just two entries.
     */
    private fun fetchDeviceId() {
        val deviceBrand: String = Build.BRAND
        val deviceModel = Build.MODEL
        val deviceId: String = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        if (deviceId != null) {
            deviceData = DeviceData(deviceId, deviceBrand, deviceModel)
            val deviceSet: HashSet<String> = hashSetOf()
            deviceSet.add(deviceId)
            deviceSet.add(deviceBrand)
            deviceSet.add(deviceModel)
            Pref(this).setDeviceData(deviceSet)
        }
    }

    private fun requestForSpecificPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), 101)
    }

    private fun checkIfAlreadyHavePermission(): Boolean {
        // True only for PERMISSION_GRANTED; onStart consults this only above API 22.
        val result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
        return result == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Opens PrivacyPolicyActivity with login_success true and deviceData, then finishes this
     * activity with no transition animation.
     */
    fun gotoMainPage() {
        val intent = Intent(this, PrivacyPolicyActivity::class.java)
        intent.putExtra("login_success", true)
        intent.putExtra("device_data", deviceData)
        startActivity(intent)
        overridePendingTransition(0, 0)
        finish()
    }

    /**
     * Same hand-off as gotoMainPage, but to LoginTypeActivity and with the default transition; it
     * is reached when the server's loginType is null or 0.
     */
    fun chooseLoginType() {
        val intent = Intent(this, LoginTypeActivity::class.java)
        intent.putExtra("login_success", true)
        intent.putExtra("device_data", deviceData)
        startActivity(intent)
        finish()
    }

    /**
     * Inflates the progress dialog layout into view and keeps its pb_download bar in downloadPb;
     * the view is not attached to anything here.
     */
    private fun getProgressView() {
        view = LayoutInflater.from(this).inflate(R.layout.progress_loading_dialog, null)
        downloadPb = view.findViewById(R.id.pb_download)
    }
}
