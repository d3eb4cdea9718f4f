/*
 * Runs the email login screen: Saripaar checks the annotated email and password fields, and on
 * success login posts them as JSON, together with the device details and login type from the
 * launching Intent, through ELearningApi.loginUser. A successful reply stores the token and user
 * id, then opens LoginTypeActivity or PrivacyPolicyActivity depending on the returned loginType.
 * Error bodies are parsed with Gson and matched against known server messages to show a localized
 * dialog. The loading dialog created in onValidationSucceeded is handed to login, which closes it
 * on every callback path.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.avoidDoubleClicks
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.showLoadingDialog
import com.evvirio.aungmyin.viewobjects.DeviceData
import com.evvirio.aungmyin.viewobjects.ErrorMessage
import com.evvirio.aungmyin.viewobjects.Login
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.mobsandgeeks.saripaar.ValidationError
import com.mobsandgeeks.saripaar.Validator
import com.mobsandgeeks.saripaar.annotation.Email
import com.mobsandgeeks.saripaar.annotation.Password

import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginEmailActivity : AppCompatActivity(), Validator.ValidationListener {

    /**
     * Stays null when the Intent has no device_data extra, and is passed on unchanged to the next
     * screen.
     */
    private var deviceData: DeviceData? = null
    /**
     * Sent as usertype_id; 0 when the Intent carries no login_type.
     */
    private var loginType: Int = 0

    /**
     * The Saripaar Validator built in onCreate finds this field by its annotation and checks it as
     * an email address.
     */
    @Email
    lateinit var email: EditText

    private lateinit var loginBtn: Button
    private lateinit var registerBtn: Button
    private lateinit var forgetPwdTv: TextView
    private lateinit var backBtn: Button

    private lateinit var validator: Validator
    private var emailTxt: String? = null

    lateinit var sharedPreferences: SharedPreferences


    @Password
    lateinit var password: EditText

    private var pwdTxt: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_email)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.hide()

        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The private data file that login writes the email_user_id entry to.
        sharedPreferences = getSharedPreferences("data", MODE_PRIVATE)

        email = findViewById(R.id.et_email_name)
        password = findViewById(R.id.et_email_password)
        loginBtn = findViewById(R.id.btn_email_login)
        registerBtn = findViewById(R.id.btn_register)
        backBtn = findViewById(R.id.btn_back_login)
        forgetPwdTv = findViewById(R.id.tv_login_forget_pwd)

        validator = Validator(this)
        validator.setValidationListener(this)

        if (intent != null) {
            if (intent.hasExtra("device_data")) {
                val bundle = intent.extras
                // hasExtra has already confirmed that extras exist, so the !! cannot fail here;
                // the cast requires the sender to store a DeviceData under this key.
                deviceData = bundle!!["device_data"] as DeviceData
            }
            if (intent.hasExtra("login_type")) {
                loginType = intent.getIntExtra("login_type", 0)
            }
        }

        loginBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Results arrive through onValidationFailed or onValidationSucceeded below; login
                // reads the EditTexts directly rather than emailTxt and pwdTxt.
                validator.validate()
                emailTxt = email.getText().toString()
                pwdTxt = password.getText().toString()
            }
        })

        // Starts a new LoginActivity and finishes this one instead of relying on the back stack.
        backBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@LoginEmailActivity, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
        })

        registerBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                avoidDoubleClicks(registerBtn)
                val intent = Intent(this@LoginEmailActivity, RegisterActivity::class.java)
                startActivity(intent)
            }
        })

        forgetPwdTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                avoidDoubleClicks(forgetPwdTv)
                val intent = Intent(this@LoginEmailActivity, ForgetPasswordActivity::class.java)
                startActivity(intent)
            }
        })
    }

    /**
     * Treats the toolbar Up arrow as Back but still returns the superclass result.
     */
    public override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The dialog is the one from onValidationSucceeded; each callback branch hides or dismisses it
     * before routing the user.
     */
    private fun login(dialog: AlertDialog) {
        try {
            val json: JSONObject = JSONObject()
            json.put("email", email.getText().toString())
            json.put("password", password.getText().toString())
            // With no device_data extra these values are null, and Android's JSONObject.put
            // removes the key for a null value, so the device fields are left out of the body.
            json.put("device_id", deviceData?.id)
            json.put("device_brand", deviceData?.brand)
            json.put("device_model", deviceData?.model)
            json.put("usertype_id", loginType)
            // Uses the okhttp3 create(MediaType, String) overload, which encodes the JSON text as
            // UTF-8.
            val jsonBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json.toString()
            )
            val api = ELearningApi.create(this@LoginEmailActivity.applicationContext)
            val login = api.loginUser(jsonBody)
            // Retrofit on Android delivers these callbacks on the main thread, so they can update
            // views directly.
            login.enqueue(object : Callback<Login?> {
                override fun onFailure(call: Call<Login?>, t: Throwable) {
                    if (dialog.isShowing()) {
                        dialog.hide()
                    }
                    // Network or conversion failures are passed to the shared loadApiResponseFail
                    // handler.
                    loadApiResponseFail(this@LoginEmailActivity, t)
                }

                override fun onResponse(call: Call<Login?>, response: Response<Login?>) {
                    if (response.isSuccessful()) {
                        // Removes the previous token before the new one is written.
                        Pref(this@LoginEmailActivity).clearToken()
                        Pref(this@LoginEmailActivity).setToken(response.body()?.token.toString())

                        // The !! requires every successful body to carry a user id.
                        sharedPreferences.edit().putInt("email_user_id", response.body()?.id!!)
                            .apply()

                        if (dialog.isShowing()) {
                            dialog.dismiss()
                        }
                        hideLoadingUI()
                        clearLoginUI()
                        // A login type other than 0 goes straight on; 0 or none asks the user to choose
                        if (response.body()!!.loginType == null || response.body()!!.loginType != 0) {
                            if (response.body()!!.loginType != null) {
                                gotoMainPage()
                                return
                            }
                        }
                        chooseLoginType()
                    } else {
                        if (dialog.isShowing()) {
                            dialog.hide()
                        }
                        // A 500 is only logged and shows the user nothing; other failing codes
                        // reach showErrorAlert when they have an error body.
                        if (response.raw().code() == 500) {
                            DebuggingLog.logError("Server response::failed")
                        } else {
                            if (response.errorBody() != null) {
                                val errorData =
                                    response.errorBody()!!.string()
                                showErrorAlert(errorData)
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
     * Passes login_success and the device data on, then finishes so Back does not return to this
     * form.
     */
    private fun chooseLoginType() {
        val intent = Intent(this, LoginTypeActivity::class.java)
        intent.putExtra("login_success", true)
        intent.putExtra("device_data", deviceData)
        startActivity(intent)
        finish()
    }

    /**
     * Sends the same extras as chooseLoginType, but to PrivacyPolicyActivity.
     */
    private fun gotoMainPage() {
        val intent = Intent(this, PrivacyPolicyActivity::class.java)
        intent.putExtra("login_success", true)
        intent.putExtra("device_data", deviceData)
        startActivity(intent)
        finish()
    }

    /**
     * Empties both fields and finishes the activity; it runs on the success path before the next
     * screen is started.
     */
    fun clearLoginUI() {
        email.setText("")
        password.setText("")
        finish()
    }

    /**
     * Together with hideLoadingUI, forms a pair: this method shows the progress bar and disables
     * all four controls, and hideLoadingUI reverses exactly those changes.
     */
    private fun showLoadingUI() {
        val pbarLoading = findViewById<ProgressBar>(R.id.pb_login_email)
        pbarLoading.visibility = android.view.View.VISIBLE
        loginBtn.isEnabled = false
        backBtn.isEnabled = false
        registerBtn.isEnabled = false
        forgetPwdTv.isEnabled = false
    }

    fun hideLoadingUI() {
        val pbarLoading = findViewById<ProgressBar>(R.id.pb_login_email)
        pbarLoading.visibility = android.view.View.GONE
        loginBtn.isEnabled = true
        backBtn.isEnabled = true
        registerBtn.isEnabled = true
        forgetPwdTv.isEnabled = true
    }

    /**
     * Saripaar supplies one ValidationError per failing view, with the messages of all its failed
     * rules combined.
     */
    override fun onValidationFailed(errors: MutableList<ValidationError>) {
        for (error in errors) {
            val view = error.view
            val message: String = error.getCollatedErrorMessage(this)
            // EditTexts show the message inline through their error property; any other view gets
            // a long Toast.
            if (view is EditText) {
                (view as EditText).error = message
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onValidationSucceeded() {
        // Creates the dialog that login later closes.
        val alertDialog = this.showLoadingDialog("Logging in")
        login(alertDialog)
    }

    /**
     * Re-enables the controls, maps a known server error string to a localized message and shows
     * it in a non-cancelable dialog.
     */
    private fun showErrorAlert(errorStr: String) {
        val builder: GsonBuilder = GsonBuilder()
        val mGson: Gson = builder.create()
        var errorMsg = ""
        try {
            hideLoadingUI()
            val message: ErrorMessage? = mGson.fromJson(
                errorStr,
                ErrorMessage::class.java
            )
            // The dialog's button label comes from MmUtils.convert, given the two literals.
            val ok = MmUtils(this).convert("အိုကေ", "Ok")

            // If Gson returns null, the safe call makes the subject the text "null", so no branch
            // matches.
            when (message?.error.toString()) {

                "User account doesn't exist" -> {
                    email.setText("")
                    password.setText("")
                    errorMsg = MmUtils(this).convert(
                        resources.getString(R.string.user_no_exist_mm),
                        resources.getString(R.string.user_no_exist)
                    )
                }
                "invalid_credentials" -> {
                    errorMsg = MmUtils(this).convert(
                        resources.getString(R.string.email_pwd_not_match_mm),
                        resources.getString(R.string.email_pwd_not_match)
                    )
                }
                "Only 2 devices Access" -> {
                    errorMsg = MmUtils(this).convert(
                        resources.getString(R.string.two_device_only_login_mm),
                        resources.getString(R.string.two_device_only_login)
                    )
                }
            }

            // For an unmatched error, errorMsg keeps its empty initial value, so no dialog
            // appears; for example, {"error":"invalid_credentials"} shows the email/password
            // mismatch text.
            if (errorMsg != "") {
                android.app.AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(errorMsg)
                    .setPositiveButton(ok, null)
                    .show()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JsonSyntaxException) {
            // An error body that is not valid JSON for ErrorMessage lands here: the stack trace is
            // printed and no dialog is shown, although the controls were already re-enabled.
            e.printStackTrace()
        }
    }
}
