/*
 * Fetches the terms from ELearningApi asynchronously. It shows a progress bar while loading and
 * reveals a retry button when the request fails. onCreate binds every view and must do so before
 * the first loadTermsAndCondition call, because the callbacks use those views. Agree starts
 * disabled and becomes enabled in showTerms, so it can be pressed only after a successful load has
 * put text on screen.
 */
package com.evvirio.aungmyin.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.text.HtmlCompat

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewobjects.TermsAndCondition

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows the subscription terms before payment. Opened with the chosen package's "package_id"
 * (an Int). Agree goes on to SubscriptPaymentActivity, which reads "package_id" as a String;
 * Disagree and Back just close this screen.
 */
class TermsAndConditionActivity : AppCompatActivity() {

    /**
     * These views are assigned in onCreate before any load starts; touching them earlier would
     * throw.
     */
    private lateinit var termsTv: TextView
    private lateinit var termsPb: ProgressBar
    private lateinit var retryBtn: AppCompatButton
    private lateinit var agreeBtn: Button

    /**
     * Stays 0 when the extra is missing, and is then passed on as "0".
     */
    private var packageId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_and_condition)
        val mmUtils = MmUtils(this)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = mmUtils.convert(
            getString(R.string.terms_and_condition_title_mm), getString(R.string.terms_and_condition_title)
        )
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Android returns the default 0 both when the extra is absent and when it was stored as a
        // type other than Int.
        packageId = intent.getIntExtra("package_id", 0)

        termsTv = findViewById(R.id.tv_terms_and_condition)
        termsPb = findViewById(R.id.pb_terms_loading)
        retryBtn = findViewById(R.id.btn_retry_terms)
        retryBtn.text = mmUtils.convert(getString(R.string.retry_btn_str_mm), getString(R.string.retry_btn_str))
        // Retry reruns the full load, which hides this button again until the next failure.
        retryBtn.setOnClickListener { loadTermsAndCondition() }

        val disagreeBtn: Button = findViewById(R.id.btn_disagree_terms)
        disagreeBtn.text = mmUtils.convert(getString(R.string.terms_disagree_text_mm), getString(R.string.terms_disagree_text))
        // No result is set, so a caller waiting for a result receives RESULT_CANCELED.
        disagreeBtn.setOnClickListener { finish() }

        agreeBtn = findViewById(R.id.btn_agree_terms)
        agreeBtn.text = mmUtils.convert(getString(R.string.terms_agree_text_mm), getString(R.string.terms_agree_text))
        // Enabled only once the terms are on screen.
        agreeBtn.isEnabled = false
        agreeBtn.setOnClickListener {
            // PackageActivity.onActivityResult(101) reads "data"; the package list has already
            // finished itself, so the flow goes on straight to the bank list.
            setResult(Activity.RESULT_OK, Intent().putExtra("data", true))
            val paymentIntent = Intent(this, SubscriptPaymentActivity::class.java)
            paymentIntent.putExtra("package_id", packageId.toString())
            startActivity(paymentIntent)
            // Finishing delivers the RESULT_OK set above and keeps this screen out of the back
            // stack behind the payment screen.
            finish()
        }

        loadTermsAndCondition()
    }

    private fun loadTermsAndCondition() {
        // Retry is hidden for the whole request, so a second tap cannot start an overlapping load.
        termsPb.visibility = View.VISIBLE
        retryBtn.visibility = View.GONE

        ELearningApi.create(this).getTermsAndCondition().enqueue(object : Callback<TermsAndCondition> {
            // Reached when no HTTP response arrived at all, for example on a network error. The
            // user can then retry.
            override fun onFailure(call: Call<TermsAndCondition>, t: Throwable) {
                termsPb.visibility = View.GONE
                retryBtn.visibility = View.VISIBLE
                loadApiResponseFail(this@TermsAndConditionActivity, t)
            }

            override fun onResponse(call: Call<TermsAndCondition>, response: Response<TermsAndCondition>) {
                termsPb.visibility = View.GONE
                val terms = response.body()
                // A 2xx response with an empty body is treated as a failure and also offers retry.
                if (response.isSuccessful && terms != null) {
                    showTerms(terms)
                } else {
                    retryBtn.visibility = View.VISIBLE
                    // A 500 response is only logged. Any other error code passes the error body
                    // text and the code to checkTokenExpired. The body can be read only once,
                    // through string().
                    if (response.code() == 500) {
                        DebuggingLog.logError("Server response::failed in terms and condition")
                    } else {
                        response.errorBody()?.let {
                            checkTokenExpired(this@TermsAndConditionActivity, it.string(), response.code())
                        }
                    }
                }
            }
        })
    }

    private fun showTerms(terms: TermsAndCondition) {
        // The English argument falls back from en to mm to the empty string. For example, en =
        // null and mm = "X" gives convert("X", "X").
        val text = MmUtils(this).convert(terms.mm, terms.en ?: terms.mm ?: "")
        // The backend may send the terms as html; plain text is shown as it is.
        termsTv.text = if (Regex("<[a-zA-Z/][^>]*>").containsMatchIn(text)) {
            HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            text
        }
        // This is the only place Agree is enabled, so a failed load leaves it disabled.
        agreeBtn.isEnabled = true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up only finishes; super still runs and its result is returned.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
