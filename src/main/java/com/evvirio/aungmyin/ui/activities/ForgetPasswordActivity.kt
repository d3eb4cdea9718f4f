/*
 * Lets a user ask for a password-reset email. A tap on the send button runs the Saripaar validator
 * over the @Email field. Success stores the text and queues a Retrofit call; failures put the
 * message on the field or in a toast. The progress bar shows while the call runs and every outcome
 * hides it. A successful reply opens LoginActivity and closes this screen; an error reply is
 * parsed as ErrorMessage, and two known texts get their own toast.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewobjects.ErrorMessage
import com.evvirio.aungmyin.viewobjects.SendEmailPasswordReset
import com.google.gson.GsonBuilder
import com.mobsandgeeks.saripaar.ValidationError
import com.mobsandgeeks.saripaar.Validator
import com.mobsandgeeks.saripaar.annotation.Email
import java.io.IOException
import retrofit2.Call
import retrofit2.Response

class ForgetPasswordActivity : AppCompatActivity(),Validator.ValidationListener {
    /**
     * Created in onCreate with this activity as both target and listener, so the annotated field
     * below is the one checked.
     */
    lateinit var validator: Validator
    @Email
    lateinit var email:EditText
    private lateinit var resetEmailBtn:Button
    private lateinit var backBtn:Button
    private lateinit var forgotPwdPb:ProgressBar
    /**
     * Set only in onValidationSucceeded, just before sendEmailPasswordReset reads it.
     */
    private lateinit var emailTxt:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.hide()
        validator= Validator(this)
        validator.setValidationListener(this)
        //InitViews
        email=findViewById(R.id.et_send_email_pwd_reset)
        resetEmailBtn=findViewById(R.id.btn_send_email_pwd_reset)
        backBtn=findViewById(R.id.btn_back)
        forgotPwdPb=findViewById(R.id.pb_forget_password)
        resetEmailBtn.setOnClickListener {
            validator.validate()
        }
        backBtn.setOnClickListener {
            onBackPressed()
        }
    }
    private fun sendEmailPasswordReset(){
        forgotPwdPb.visibility=View.VISIBLE
        // Disabled so a second tap cannot queue another request. It is re-enabled on failure or an
        // error reply but not on success, because the activity finishes then.
        resetEmailBtn.isEnabled=false
        val api=ELearningApi.create(this)
        val call:Call<SendEmailPasswordReset> = api.sendEmailPasswordReset(emailTxt)
        call.enqueue(object : retrofit2.Callback<SendEmailPasswordReset>{
            override fun onFailure(call: Call<SendEmailPasswordReset>, t: Throwable) {
                    forgotPwdPb.visibility=View.GONE
                    resetEmailBtn.isEnabled=true
                    loadApiResponseFail(this@ForgetPasswordActivity,t)
            }

            override fun onResponse(
                call: Call<SendEmailPasswordReset>,
                response: Response<SendEmailPasswordReset>
            ) {
                if (response.isSuccessful){
                    forgotPwdPb.visibility=View.GONE
                    Toast.makeText(this@ForgetPasswordActivity,"Please login again with reset password.",Toast.LENGTH_SHORT).show()
                    startActivity(Intent(this@ForgetPasswordActivity,LoginActivity::class.java))
                    email.text.clear()
                    // Finishing keeps this screen out of the back stack once LoginActivity is
                    // open.
                    finish()
                }else{
                    resetEmailBtn.isEnabled=true
                    forgotPwdPb.visibility=View.GONE
                    // A 500 status is only logged; the body is still parsed below.
                    if(response.raw().code()==500){
                        Log.d("Server response "," is failed.")

                    }
                    val errorToken = GsonBuilder().create()
                    try{
                        // The error body is parsed as ErrorMessage. Any exception from reading or
                        // parsing it is caught.
                        val message = errorToken.fromJson(response.errorBody()!!.string(), ErrorMessage::class.java)
                        email.requestFocus()
                        val errorMessage=message.error.toString()
                        // Only these two server texts are matched. Any other message shows nothing
                        // beyond the hidden progress bar and the focused field.
                        when(errorMessage){
                            "The email must be a valid email address."->{
                                Toast.makeText(this@ForgetPasswordActivity,"Your Email address is not correct!",Toast.LENGTH_LONG).show()
                            }
                            "Email is wrong"->{
                                // An unregistered email is wiped from the field so a new one can
                                // be typed.
                                email.setText("")
                                forgotPwdPb.visibility= View.GONE
                                Toast.makeText(this@ForgetPasswordActivity,"This email is not register!",Toast.LENGTH_LONG).show()
                            }
                        }

                    }catch (e:Exception){
                        e.printStackTrace()
                    }


                }
            }

        })

    }

    override fun onValidationFailed(errors: MutableList<ValidationError>?) {
        // Each failed rule shows its message on the EditText, or as a toast for any other view.
        // The !! makes a null list throw.
        errors!!.forEach { error ->
            val view = error.view
            val messgage = error.getCollatedErrorMessage(this)
            // Display error messages ;)
            if (view is EditText) {
                view.error = messgage
            } else {
                Toast.makeText(this, messgage, Toast.LENGTH_LONG).show()
            }

        }
    }

    override fun onValidationSucceeded() {
        // The text is copied here so the request sends the value that passed validation.
        emailTxt=email.text.toString()
        sendEmailPasswordReset()
    }


}
