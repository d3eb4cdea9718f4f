/*
 * Runs the password-change screen for a signed-in user. Tapping the change button starts Saripaar
 * validation of the two annotated fields. On success, the screen shows a loading dialog and posts
 * the old and new passwords to ELearningApi with the bearer token stored in Pref. A confirmed
 * change shows a dialog that cannot be dismissed; its Ok button calls logout, which posts user and
 * device details and then clears Pref and returns to LoginActivity. Server error bodies are parsed
 * into ErrorMessage and matched by their text, while network failures go to loadApiResponseFail.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.utils.showLoadingDialog
import com.evvirio.aungmyin.viewobjects.ChangePassword
import com.evvirio.aungmyin.viewobjects.ErrorMessage
import com.evvirio.aungmyin.viewobjects.Logout
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.mobsandgeeks.saripaar.ValidationError
import com.mobsandgeeks.saripaar.Validator
import com.mobsandgeeks.saripaar.annotation.Password
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own validation listener, so validator.validate() ends in either
 * onValidationSucceeded or onValidationFailed on this activity.
 */
class ChangePasswordActivity : AppCompatActivity(), Validator.ValidationListener {

    private lateinit var validator: Validator
    private lateinit var changePwdBtn: Button
    private lateinit var backBtn: Button
    private lateinit var changePwdPb: ProgressBar

    /**
     * Saripaar checks fields that carry this annotation when validate() runs, so both password
     * fields must be assigned before the button can be used.
     */
    @Password
    lateinit var oldPwd: EditText

    @Password
    lateinit var newPwd: EditText

    val TAG: String = ChangePasswordActivity::class.java.simpleName



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        if (supportActionBar != null)
            supportActionBar!!.hide()

        // The validator is built on this activity so it finds the annotated fields here; the
        // listener is set before any click can reach validate().
        validator = Validator(this)
        validator.setValidationListener(this)

        oldPwd = findViewById<EditText>(R.id.et_old_password)
        newPwd = findViewById<EditText>(R.id.et_new_password)
        changePwdBtn = findViewById<Button>(R.id.btn_change_pwd)
        backBtn = findViewById<Button>(R.id.btn_back)
        changePwdPb = findViewById<ProgressBar>(R.id.pb_change_password)


        changePwdBtn.setOnClickListener {

            // No request is sent from here; the network call only starts from
            // onValidationSucceeded.
            validator.validate()

        }

        backBtn.setOnClickListener {

            onBackPressed()

        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_edit_item, menu)
        return super.onCreateOptionsMenu(menu)

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let{
            if (item.itemId == R.id.nav_save) {
            }

            // Toolbar home acts like back; super.onOptionsItemSelected is still called for every
            // item.
            if (item?.itemId == android.R.id.home) {
                onBackPressed()
            }
        }


        return super.onOptionsItemSelected(item)
    }

    /**
     * The request body is {"old_password": oldPwd, "password": newPwd}. The call is queued
     * asynchronously, and each callback branch hides the loading dialog that onValidationSucceeded
     * passed in.
     */
    private fun changePassword(oldPwd: String, newPwd: String, dialog: androidx.appcompat.app.AlertDialog) {

        try {

            var jsonObjectRequest: JSONObject = JSONObject()

            jsonObjectRequest.put("old_password", oldPwd)
            jsonObjectRequest.put("password", newPwd)

            var body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObjectRequest.toString())
            var token = Pref(this).token
            val api = ELearningApi.create(applicationContext)
            api.changePassword(body, "Bearer " + token).enqueue(object : Callback<ChangePassword> {
                override fun onResponse(call: Call<ChangePassword>, response: Response<ChangePassword>) {
                    if (response.isSuccessful) {
                        if (dialog.isShowing) {
                            dialog.hide()
                        }
                        // Because the dialog is not cancelable, the user can only leave it through
                        // Ok, so a successful change always goes on to the logout request.
                        AlertDialog.Builder(this@ChangePasswordActivity).setCancelable(false).setMessage("Password has been changed successfully!")
                            .setPositiveButton("Ok", DialogInterface.OnClickListener { dialog, which ->
                                logout(this@ChangePasswordActivity)
                            })
                            .show()

                        // The fields are cleared at once, while the confirmation dialog is still
                        // on screen.
                        clearUI()




                    } else {
                        if (dialog.isShowing) {
                            dialog.hide()
                        }
                        // A 500 response is only logged here; the code still goes on to parse the
                        // error body below.
                        if (response.raw().code() == 500) {
                            DebuggingLog.logError(TAG + "Server response::" + "failed")
                        }
                        val gson = GsonBuilder().create()
                        var errorResponse: ErrorMessage
                        try {
                            // string() reads the error body, which is parsed once here into
                            // ErrorMessage; only its error text decides the branch below.
                            errorResponse =
                                gson.fromJson(response.errorBody()!!.string(), ErrorMessage::class.java)
                            val error = errorResponse.error.toString()

                            // Server error text is compared exactly. Any other message is
                            // shown as it is in a toast.
                            when (error) {
                                "Not match your enter old password with your previous old password" -> {

                                    changePwdPb.visibility = View.GONE
                                    clearUI()
                                    Toast.makeText(
                                        this@ChangePasswordActivity,
                                        "Current Password is not correct.", Toast.LENGTH_LONG
                                    ).show()

                                }
                                "Token expired" -> {

                                    // finishAffinity closes this task's activities before
                                    // LoginActivity opens, so back cannot return to this screen.
                                    finishAffinity()
                                    startActivity(
                                        Intent(
                                            this@ChangePasswordActivity.applicationContext,
                                            LoginActivity::class.java
                                        )
                                    )

                                }
                                else -> {
                                    Toast.makeText(
                                        this@ChangePasswordActivity,
                                        error, Toast.LENGTH_LONG
                                    ).show()
                                }
                            }

                        } catch (e: IOException) {
                            // If the body cannot be read, only a stack trace is printed and no
                            // message is shown.
                            e.printStackTrace()
                        } catch (e: JsonSyntaxException) {
                            // The same applies to a body that is not valid JSON for ErrorMessage.
                            e.printStackTrace()
                        }

                    }
                }

                // Reached when no HTTP response arrives at all, such as on a network error. The
                // loading dialog and progress bar are hidden first, so loadApiResponseFail can
                // report the failure on a clear screen.
                override fun onFailure(call: Call<ChangePassword>, t: Throwable) {
                    if (dialog.isShowing) {
                        dialog.hide()
                    }
                    val pb: ProgressBar = findViewById(R.id.pb_change_password)
                    pb.visibility = View.GONE
                    loadApiResponseFail(this@ChangePasswordActivity, t)

                }
            })

        }
        catch (e: JsonIOException) {
            e.printStackTrace()
        }

    }

    /**
     * Empties both password fields; it is used after a successful change and after a wrong current
     * password.
     */
    fun clearUI() {

        oldPwd.setText("")
        newPwd.setText("")

    }

    /**
     * Each error carries the view that failed. An EditText shows the collated message inline on
     * that field, and any other view falls back to a long toast.
     */
    override fun onValidationFailed(errors: MutableList<ValidationError>?) {

        for (error in errors!!) {

            var view: View = error.view
            var mess = error.getCollatedErrorMessage(this)

            when (view) {
                is EditText -> view.error = mess
                else -> {
                    Toast.makeText(this, mess, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onValidationSucceeded() {
        // The dialog is created here and handed to changePassword so the network callbacks can
        // hide it.
        val dialog = showLoadingDialog(this, "Loading")

        changePassword(oldPwd.text.toString(), newPwd.text.toString(), dialog)
        return

    }

    /**
     * The back key is routed through onBackPressed and then consumed by returning true, so the
     * default key handling does not run as well.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }

        return super.onKeyDown(keyCode, event)

    }

    /**
     * Sends a logout request whose body is {"id", "device_id", "device_brand", "device_model"},
     * with the token read from Pref before anything is cleared.
     */
    fun logout(mContext: Context) {

        var pref = Pref(mContext)
        val token = pref.token
        val userId = Pref(this).userId
        try {

            var jsonObjectRequest: JSONObject = JSONObject()
            // The string template sends the user id as a JSON string, for example 42 becomes "42".
            jsonObjectRequest.put("id", "$userId")
            // The device as LoginActivity.fetchDeviceId reads it.
            jsonObjectRequest.put("device_id", Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID))
            jsonObjectRequest.put("device_brand", Build.BRAND)
            jsonObjectRequest.put("device_model", Build.MODEL)

            var body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObjectRequest.toString())
            val api = ELearningApi.create(mContext)
            api.logOut(body, "Bearer " + token).enqueue(object : Callback<Logout> {
                override fun onResponse(call: Call<Logout>, response: Response<Logout>) {
                    if (response.isSuccessful) {

                        // Stored preferences, token included, are cleared only after the server
                        // confirms the logout.
                        Pref(this@ChangePasswordActivity).clearAll()

                        var intentLogout = Intent(this@ChangePasswordActivity, LoginActivity::class.java)
                        startActivity(intentLogout)
                        // Here LoginActivity starts first and finishAffinity then closes the
                        // current task.
                        finishAffinity()


                    } else if (response.raw().code() == 500) {
                        DebuggingLog.logError(TAG + "Server response::" + "failed")
                    } else {

                        // For errors other than 500, the body and status code go to
                        // checkTokenExpired, but only when an error body exists.
                        if (response.errorBody() != null) {

                            checkTokenExpired(this@ChangePasswordActivity, response.errorBody()!!.string(), response.code())
                        }


                    }
                }

                override fun onFailure(call: Call<Logout>, t: Throwable) {
                    // A network-level logout failure leaves Pref untouched and the user stays on
                    // this screen.
                    loadApiResponseFail(this@ChangePasswordActivity, t)

                }
            })

        }
        catch (e: JsonIOException) {
            e.printStackTrace()
        }

    }

}
