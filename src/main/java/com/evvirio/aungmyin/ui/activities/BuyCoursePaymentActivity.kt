/*
 * Shows the paged payment methods for one certificate course and sends a purchase request when one
 * is chosen. The bank list comes from BankInfoViewModel, and its load state drives the progress
 * bar and the error frame with its retry button. A subscribe tap calls buyCourse with the bank's
 * id as the payment scheme; buyCourse posts that scheme and the course id with the stored bearer
 * token. showBuyResult then turns the server's message or error into a dialog, which closes the
 * screen for known answers. A copy tap puts the row's text on the clipboard.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.BankInfoAdapter
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.getOkText
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewmodels.BankInfoViewModel
import com.evvirio.aungmyin.viewmodels.BankInfoViewModelFactory
import com.evvirio.aungmyin.viewobjects.BankInfo
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.SubscriptionModel
import com.blankj.utilcode.util.ToastUtils

import org.json.JSONObject

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bank list for buying one certificate course. Opened with "course_id" and "isBoughtCourse"
 * (both Int). Picking a bank sends a purchase request; the server records it as pending, and the
 * course opens only after the payment is confirmed outside the app.
 */
class BuyCoursePaymentActivity : AppCompatActivity() {

    private lateinit var bankInfoRv: RecyclerView
    private lateinit var bankInfoPb: ProgressBar
    private lateinit var errorFrame: RelativeLayout

    /**
     * Both values default to 0 when the extra is missing. In that case courseId 0 is what gets
     * sent as certi_course_id.
     */
    private var courseId = 0
    private var isBoughtCourse = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_course_payment)
        val mmUtils = MmUtils(this)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = mmUtils.convert(getString(R.string.buy_course_text_mm), getString(R.string.buy_course_text))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        courseId = intent.getIntExtra("course_id", 0)
        isBoughtCourse = intent.getIntExtra("isBoughtCourse", 0)

        bankInfoRv = findViewById(R.id.rv_buy_course_bank_info)
        bankInfoPb = findViewById(R.id.pb_buy_course_loading)
        errorFrame = findViewById(R.id.error_frame_buy_course)
        findViewById<TextView>(R.id.tv_buy_course_error).text =
            mmUtils.convert(getString(R.string.no_connection_str_mm), getString(R.string.no_connection_str))
        val retryBtn: AppCompatButton = findViewById(R.id.btn_retry_buy_course)
        retryBtn.text = mmUtils.convert(getString(R.string.retry_btn_str_mm), getString(R.string.retry_btn_str))

        // The ViewModel outlives configuration changes such as rotation, so the bank list is not
        // fetched again then.
        val viewModel = ViewModelProviders.of(this, BankInfoViewModelFactory(this)).get(BankInfoViewModel::class.java)

        val buyClickCallback = object : SubscriptionCallback {
            override fun subscription(item: BankInfo, position: Int) {
                // The bank's id, turned into a string, becomes the payment_scheme sent to the
                // server.
                buyCourse(item.id.toString())
            }

            override fun showFunctionForText(textStr: String, tv: TextView) {
                val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.setPrimaryClip(ClipData.newPlainText("key", textStr))
                ToastUtils.showShort("Copied")
            }
        }

        // isTvPay = true makes the rows say "Buy course"; an already bought course shows the
        // banks without the buy button.
        val bankInfoAdapter = BankInfoAdapter(isTvPay = true, isNormalButton = isBoughtCourse == 0, subscript = buyClickCallback)
        bankInfoRv.layoutManager = LinearLayoutManager(this)
        bankInfoRv.adapter = bankInfoAdapter

        // Each new PagedList is diffed against the one on screen, and only the changed rows are
        // rebound.
        viewModel.bankInfos.observe(this, Observer<PagedList<BankInfo>> {
            bankInfoAdapter.submitList(it)
        })

        viewModel.dataLoadState.observe(this, Observer {
            when (it) {
                DataLoadState.LOADING -> {
                    bankInfoPb.visibility = View.VISIBLE
                }
                DataLoadState.LOADED -> {
                    bankInfoPb.visibility = View.GONE
                }
                // Nothing here hides the error frame again. Recovery happens through the retry
                // button, which restarts the screen.
                DataLoadState.FAILED -> {
                    bankInfoPb.visibility = View.GONE
                    errorFrame.visibility = View.VISIBLE
                }
            }
        })

        // Restarts this screen with the same extras, so the bank list reloads from scratch.
        retryBtn.setOnClickListener {
            finish()
            // Disabling the animation on both finish and start makes the restart look like a
            // reload in place.
            overridePendingTransition(0, 0)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    private fun buyCourse(scheme: String) {
        val token = Pref(this).getToken()

        val parentObj = JSONObject()
        parentObj.put("certi_course_id", courseId)
        parentObj.put("payment_scheme", scheme)

        // The body is a JSON object such as {"certi_course_id":12,"payment_scheme":"3"}, where the
        // scheme is the bank id as a string.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parentObj.toString())

        // The progress bar also marks the purchase as busy. Every callback hides it before doing
        // anything else.
        bankInfoPb.visibility = View.VISIBLE
        // Retrofit on Android delivers these callbacks on the main thread, so they can touch views
        // directly.
        ELearningApi.create(this).buyCourse("Bearer $token", body).enqueue(object : Callback<SubscriptionModel> {
            override fun onFailure(call: Call<SubscriptionModel>, t: Throwable) {
                bankInfoPb.visibility = View.GONE
                loadApiResponseFail(this@BuyCoursePaymentActivity, t)
            }

            override fun onResponse(call: Call<SubscriptionModel>, response: Response<SubscriptionModel>) {
                bankInfoPb.visibility = View.GONE
                val result = response.body()
                if (response.isSuccessful && result != null) {
                    showBuyResult(result)
                } else if (response.code() == 500) {
                    DebuggingLog.logError("Server response::failed in buy course")
                } else {
                    // Other failures pass the error body text and the status code to
                    // checkTokenExpired. An empty errorBody skips that check.
                    response.errorBody()?.let {
                        checkTokenExpired(this@BuyCoursePaymentActivity, it.string(), response.code())
                    }
                }
            }
        })
    }

    // Gson may leave message or error null although SubscriptionModel declares them non-null.
    private fun showBuyResult(result: SubscriptionModel) {
        val mmUtils = MmUtils(this)
        val message: String? = result.message
        val error: String? = result.error
        var closeAfterOk = true
        // The cases are checked in order, message before error. A "success" message therefore wins
        // even when an error is also present.
        val showMessage = when {
            message == "success" ->
                mmUtils.convert(getString(R.string.buy_course_success_msg_mm), getString(R.string.buy_course_success_msg))
            message == "Already Bought.!" ->
                mmUtils.convert(getString(R.string.buy_course_already_msg_mm), getString(R.string.buy_course_already_msg))
            error == "Course purchase already exist.!" ->
                mmUtils.convert(getString(R.string.buy_course_pending_msg_mm), getString(R.string.buy_course_pending_msg))
            else -> {
                // Any other answer is shown as the server sent it, and the screen stays open.
                closeAfterOk = false
                // When both message and error are null, the method returns and no dialog is shown.
                error ?: message ?: return
            }
        }

        // The dialog cannot be cancelled, so it closes only through OK. finish then runs only for
        // the three known answers.
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(showMessage)
            .setPositiveButton(getOkText(this)) { _, _ ->
                if (closeAfterOk) finish()
            }
            .show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes this screen instead of navigating to a parent activity.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
