/*
 * Shows a paged list of payment methods and routes the chosen one to one of three paths: opening
 * Payment2C2PActivity, starting a KBZPay order, or posting a subscription request to the server. A
 * phone number is needed first. If the stored profile has none, a dialog asks for it and runs the
 * same routing with the typed number. KBZPay spans the lifecycle: callKBZPay fetches a signed
 * order and sets kbzBack, and when the user comes back, onResume calls callCheckKBZPay to ask the
 * server for the result. Load failures reach the screen through EventBus, which this activity
 * listens to only between onStart and onStop.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.BankInfoAdapter
import com.evvirio.aungmyin.events.ErrorEvent
import com.evvirio.aungmyin.events.SubscriptionEvent
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.MyDialogUty
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.getOkText
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewmodels.BankInfoViewModel
import com.evvirio.aungmyin.viewmodels.BankInfoViewModelFactory
import com.evvirio.aungmyin.viewobjects.BankInfo
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.SubscriptionModel
import com.evvirio.aungmyin.viewobjects.UserProfile
import com.blankj.utilcode.util.ToastUtils
import com.kbzbank.payment.KBZPay

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.LinkedHashMap
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubscriptPaymentActivity : AppCompatActivity() {

    private lateinit var bankInfoRv: RecyclerView
    private lateinit var bankInfoPb: ProgressBar
    /**
     * Set only by showProgressDialog when the phone form is shown. doActionWhenSubscribe checks
     * isInitialized because a user with a stored phone never gets this dialog.
     */
    lateinit var dialog : AlertDialog
    lateinit var builder : AlertDialog.Builder

    private lateinit var errorFrame: RelativeLayout
    private lateinit var retryBtn: AppCompatButton
    private lateinit var noConnectionTv: TextView

    /**
     * Stays empty when the intent has no package_id extra. It is sent as given to the server, to
     * 2C2P and to KBZPay.
     */
    private var packageId = ""
    /**
     * Passed to BankInfoAdapter as isNormalButton. It is true unless the caller sends
     * subscribe_visible = false.
     */
    private var buttonVisible = true

    /**
     * Shared by both KBZPay requests. Each request dismisses any earlier dialog before showing a
     * new one, so at most one is tracked at a time.
     */
    private var loadingDialog: AppCompatDialog? = null
    /**
     * Set to true just before KBZPay.startPay and cleared once callCheckKBZPay gets any response.
     * While it is true, every onResume triggers a status check.
     */
    private var kbzBack = false

    /**
     * Holds both KBZPay subscriptions so onDestroy can dispose them together.
     */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Lazy, so the API client is built on the first KBZPay call, once the activity is a usable
     * context.
     */
    private val myApiService by lazy {
        ELearningApi.create(this)
    }

    private val mAppId = "YOUR_KBZPAY_APP_ID"
    private val mMerchantCode = "YOUR_KBZPAY_MERCHANT_CODE"
    /**
     * Passed to KBZPay.startPay next to mSign as the signature type.
     */
    private val mSignType = "SHA256"

    /**
     * mSign and mOrderInfo are filled from the callKBZPay response. merchantOrderId is kept so
     * callCheckKBZPay can name the same order later.
     */
    private var mSign = ""
    private var mOrderInfo: String? = null
    private var merchantOrderId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscript_payment)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = MmUtils(this).convert(
            "\u1018\u100f\u103a \u101e\u1010\u1004\u103a\u1038\u1021\u1001\u103b\u1000\u103a\u1021\u101c\u1000\u103a\u1019\u103b\u102c\u1038",
            "Bank Information"
        )
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (intent.hasExtra("package_id")) {
            packageId = intent.getStringExtra("package_id")
        }

        if (intent.extras != null && intent.hasExtra("subscribe_visible")) {
            buttonVisible = intent.getBooleanExtra("subscribe_visible", true)
        }

        bankInfoRv = findViewById(R.id.rv_bank_info)
        bankInfoPb = findViewById(R.id.pb_bank_info_loading)

        errorFrame = findViewById(R.id.error_frame_bankInfo)
        retryBtn = findViewById(R.id.btn_retry_bankInfo)
        noConnectionTv = findViewById(R.id.error_tv)
        // Each convert call gets a pair of texts, the first from the _mm resource and the second
        // from its plain counterpart, and the result is what gets displayed.
        noConnectionTv.text = MmUtils(applicationContext).convert(
            resources.getString(R.string.no_connection_str_mm), resources.getString(R.string.no_connection_str)
        )

        retryBtn.text = MmUtils(applicationContext).convert(
            resources.getString(R.string.retry_btn_str_mm),
            resources.getString(R.string.retry_btn_str)
        )

        // Passing the factory lets the provider build BankInfoViewModel with this activity, and
        // the same instance survives configuration changes.
        val viewModel = ViewModelProviders.of(this, BankInfoViewModelFactory(this)).get(BankInfoViewModel::class.java)

        // Given to BankInfoAdapter below. subscription routes a tapped BankInfo by its keyword,
        // and showFunctionForText copies a text to the clipboard.
        val subscriptClickCallback: SubscriptionCallback = object : SubscriptionCallback {
            override fun subscription(item: BankInfo, position: Int) {
                val userProfile = Pref(this@SubscriptPaymentActivity).userProfile

                // With no stored profile the tap does nothing.
                if (userProfile != null) {
                    if (userProfile.phone != null) {

                        // Exact keyword match: "2C2P" hands off to another activity, "KBZPAY"
                        // starts the KBZPay order, and any other keyword posts a subscription with
                        // the item's id as payment_scheme. isUpdatePhone is false because the
                        // phone is already stored.
                        when (item.keyword) {

                            "2C2P" -> {
                                val intent = Intent(this@SubscriptPaymentActivity, Payment2C2PActivity::class.java)
                                intent.putExtra("user_token", Pref(this@SubscriptPaymentActivity).token)
                                intent.putExtra("package_id", packageId)
                                intent.putExtra("phone_no", userProfile.phone)
                                startActivity(intent)
                                // Finishing removes this screen from the back stack, so backing
                                // out of the 2C2P screen does not return here.
                                finish()
                            }

                            "KBZPAY" -> {
                                callKBZPay()
                            }

                            else -> {
                                sendSubscription(packageId, item.id.toString(), userProfile.phone.toString(), userProfile, false)
                            }
                        }

                    } else {
                        askUserPhoneNo(position, item, userProfile)
                    }
                }
            }

            override fun showFunctionForText(textStr: String, tv: TextView) {
                val clipboardManager: ClipboardManager =  getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // The clip is labelled "key" and holds textStr unchanged. The toast confirms the
                // copy.
                val clipData = ClipData.newPlainText("key",textStr)
                clipboardManager.setPrimaryClip(clipData)
                ToastUtils.showShort("Copied")
            }
        }

        val bankInfoAdapter = BankInfoAdapter(isTvPay = false, isNormalButton = buttonVisible, subscript = subscriptClickCallback)
        bankInfoRv.layoutManager = LinearLayoutManager(this)
        bankInfoRv.adapter = bankInfoAdapter

        // Each new PagedList from the view model replaces the adapter's current list.
        viewModel.bankInfos.observe(this, Observer<PagedList<BankInfo>> {
            bankInfoAdapter.submitList(it)
        })

        viewModel.dataLoadState.observe(this, Observer {
            when (it) {
                // Failure is posted through EventBus instead of calling onErrorEvent directly. It
                // is therefore delivered only while the activity is registered, between onStart
                // and onStop.
                DataLoadState.FAILED -> {
                    EventBus.getDefault().post(ErrorEvent(true))
                }
                DataLoadState.LOADED -> {
                    bankInfoPb.visibility = View.GONE
                }
                else -> {}
            }
        })

        // Any emitted subscription model hides the spinner, whatever its content.
        viewModel.subscriptionModel.observe(this, Observer {
            bankInfoPb.visibility = View.GONE
        })

        // Retry relaunches this activity with the same intent and its extras. Zero transitions
        // make it look like an in-place reload.
        retryBtn.setOnClickListener {
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }
    /**
     * Builds a phone-number form and routes the choice the same way as subscription, but uses the
     * typed number instead of the profile's.
     */
    private fun askUserPhoneNo(position: Int, item: BankInfo, userProfile: UserProfile) {
        val view = LayoutInflater.from(applicationContext).inflate(R.layout.ask_user_phone_number_item, null)
        val etPhoneNo = view.findViewById<EditText>(R.id.et_package_confirm_phone_no)
        val btnSubmitPhoneNo = view.findViewById<TextView>(R.id.btn_add_phone_no)
        val btnCancel = view.findViewById<TextView>(R.id.btn_cancel_phone_no)

        btnSubmitPhoneNo.setOnClickListener {
            // An empty field and a badly formatted number get the same error text on the field,
            // and the dialog stays open.
            if (etPhoneNo.text.isNotEmpty()) {
                if (isMatchPhoneNoFormat(etPhoneNo.text.toString())) {

                    when (item.keyword) {
                        "2C2P" -> {
                            val intent = Intent(this, Payment2C2PActivity::class.java)
                            intent.putExtra("user_token", Pref(this).token)
                            intent.putExtra("package_id", packageId)
                            intent.putExtra("phone_no", etPhoneNo.text.toString())
                            startActivity(intent)
                            finish()
                        }

                        "KBZPAY" -> {
                            callKBZPay()
                        }

                        else -> {
                            // isUpdatePhone = true makes a successful response save the typed
                            // number into the stored profile.
                            sendSubscription(packageId, item.id.toString(), etPhoneNo.text.toString(), userProfile, true)
                        }
                    }

                } else {
                    etPhoneNo.error = getString(R.string.phone_no_format_incorrect)
                }
            } else {
                etPhoneNo.error = getString(R.string.phone_no_format_incorrect)
            }
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        // showProgressDialog puts this form into a non-cancelable AlertDialog and stores it in
        // dialog, which Cancel and doActionWhenSubscribe dismiss.
        showProgressDialog(view)
    }

    private fun isMatchPhoneNoFormat(phoneNoStr: String): Boolean {
        // Optional leading "+", then 10 to 13 digits and nothing else. "+959123456789" (12 digits)
        // matches, while "0912345678 " (trailing space) and "091234567" (9 digits) do not.
        val phoneReg = "^[+]?[0-9]{10,13}$"
        return Pattern.compile(phoneReg).matcher(phoneNoStr).matches()
    }

    /**
     * id is the package id, scheme is the chosen BankInfo id, and phoneNo is either the stored or
     * the typed number.
     */
    private fun sendSubscription(id: String, scheme: String, phoneNo: String, userProfile: UserProfile, isUpdatePhone: Boolean) {

        val authToken = Pref(this).token

        val parentObj = JSONObject()
        parentObj.put("package_id", id)
        parentObj.put("payment_scheme", scheme)
        parentObj.put("phone_no", phoneNo)

        // Example body: {"package_id":"5","payment_scheme":"3","phone_no":"09123456789"}, sent
        // with a Bearer token in the Authorization argument.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parentObj.toString())

        val requestCall = ELearningApi.create(this).subscription("Bearer $authToken", body)
        requestCall.enqueue(object : Callback<SubscriptionModel> {
            override fun onFailure(call: Call<SubscriptionModel>, t: Throwable) {
                loadApiResponseFail(this@SubscriptPaymentActivity, t)
            }

            // A non-2xx response has no body, so it falls through to the last branch. That branch
            // logs a 500 and shows the response status to the user.
            override fun onResponse(call: Call<SubscriptionModel>, response: Response<SubscriptionModel>) {

                var showMessage = ""
                val okStr = getOkText(applicationContext)
                val subscribeSuccessMsg = MmUtils(this@SubscriptPaymentActivity).convert(
                    resources.getString(R.string.subscribe_success_msg_mm),
                    resources.getString(R.string.subscribe_success_msg)
                )

                val subscribeAlreadyMsg = MmUtils(this@SubscriptPaymentActivity).convert(
                    resources.getString(R.string.subscribe_alert_msg_mm),
                    resources.getString(R.string.subscribe_alert_msg)
                )

                // Checks run in order and compare exact strings: message "success", then message
                // "Already Subscribed.!", then any error field, then the fallback.
                if (response.body()?.message == "success") {

                    if (isUpdatePhone) {
                        // The phone is written back only after the server accepts it, so a failed
                        // request leaves the stored profile unchanged.
                        userProfile.phone = phoneNo
                        val pref = Pref(this@SubscriptPaymentActivity)
                        pref.userProfile = userProfile
                    }

                    doActionWhenSubscribe(subscribeSuccessMsg, okStr)

                } else if (response.body()?.message == "Already Subscribed.!") {

                    doActionWhenSubscribe(subscribeAlreadyMsg, okStr)

                } else if (response.body()?.error != null) {

                    // This error text counts as already subscribed and gets the same dialog as the
                    // message above.
                    if (response.body()?.error.toString() == "Subscription package already exist.!") {

                        doActionWhenSubscribe(subscribeAlreadyMsg, okStr)

                    } else {

                        // Any other server error text is shown to the user as it is.
                        showMessage = response.body()?.error.toString()

                    }

                } else {

                    if (response.raw().code() == 500) {
                        Log.d("Server Response:::", "failed in Subscribe.")
                    }
                    if (!response.isSuccessful) {
                        // Example: a 404 with an empty reason phrase shows "Error 404".
                        showMessage = if (response.message().isNotEmpty()) response.message() else "Error ${response.code()}"
                    }
                }

                // showMessage stays empty on the success and already-subscribed paths, and for a
                // 2xx body with no matching message and no error. In those cases no extra dialog
                // appears.
                if (showMessage != "") {
                    AlertDialog.Builder(this@SubscriptPaymentActivity)
                        .setCancelable(false)
                        .setMessage(showMessage)
                        .setPositiveButton(okStr, null).show()
                }
            }
        })
    }

    // Do Action After Subscription
    fun doActionWhenSubscribe(message: String, okStr: String) {

        // Dismisses the phone form if one was shown, so only the result dialog stays on screen.
        if (this@SubscriptPaymentActivity::dialog.isInitialized) {
            dialog.dismiss()
        }

        AlertDialog.Builder(this@SubscriptPaymentActivity)
            .setCancelable(false)
            .setMessage(message)
            .setPositiveButton(okStr) { _, _ ->
                EventBus.getDefault().post(SubscriptionEvent(true))
                finish()
            }
            .show()
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so onErrorEvent runs only while the activity is
        // started.
        EventBus.getDefault().register(this)

    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onErrorEvent(isErrorEvent: ErrorEvent) {
        if (isErrorEvent.isError) {
            // The error frame is shown only while the list is visible.
            if (bankInfoRv.visibility == View.VISIBLE) {
                bankInfoPb.visibility = View.GONE
                bankInfoPb.visibility = View.GONE
                errorFrame.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The toolbar's up arrow goes through the same onBackPressed path as the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returning true consumes the back key after onBackPressed, so the default key handling does
     * not run a second time.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun showProgressDialog(view: View) {
        // AlertDialog builder instance to build the alert dialog
        builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        // Detach the view from a previous dialog before reusing it
        if (view.parent != null) {
            val parent = view.parent
            (parent as ViewGroup).removeView(view)
        }
        builder.setView(view)

        // Finally, display the alert dialog
        dialog = builder.create()
        dialog.show()

        // Initialize a new window manager layout parameters
        val layoutParams = WindowManager.LayoutParams()

        // Copy the alert dialog window attributes to new layout parameter instance
        if(dialog.window != null) {
            // Copying the current attributes keeps the dialog's other window settings and changes
            // only width and height.
            layoutParams.copyFrom(dialog.window?.attributes)

            // Set the alert dialog window width and height
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT

            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

            // Apply the layout parameters to the dialog window
            dialog.window?.attributes = layoutParams
        }
    }

    /**
     * Asks the server to create a KBZPay order for packageId, then opens the KBZPay SDK with the
     * signed order string.
     */
    private fun callKBZPay() {
        val token = Pref(this).token

        val header = LinkedHashMap<String, String>()
        header["user_token"] = token
        header["package_id"] = packageId
        // These entries go in the header map passed to callKBZPay, together with the Bearer token.
        // type is the fixed string "1".
        header["type"] = "1"

        compositeDisposable.add(myApiService.callKBZPay("Bearer $token", header)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                loadingDialog?.dismiss()
                loadingDialog = MyDialogUty.showLoadingDialog(this)
            }
            .doAfterTerminate {
                loadingDialog?.dismiss()
            }
            .subscribe({
                // kbzBack is set before startPay. When the user returns from the payment screen,
                // onResume sees it and checks the order by merchantOrderId.
                merchantOrderId = it.merchOrderId.toString()
                kbzBack = true
                mSign = it.sign.toString()
                buildOrderInfo(it.prepayId.toString(), it.nonceStr.toString(), it.timestamp.toString())

                // mOrderInfo was built just above from this response's prepay id, nonce and
                // timestamp. mSign must be the server's signature for that same string.
                KBZPay.startPay(this, mOrderInfo, mSign, mSignType)
            }, {
                Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT).show()
            }))
    }

    /**
     * Keys are in alphabetical order, joined by "&", with no trailing "&". Example: prepay "P",
     * nonce "N", timestamp "T" produce
     * "appid=<id>&merch_code=<code>&nonce_str=N&prepay_id=P&timestamp=T".
     */
    private fun buildOrderInfo(prepayId: String, nonceStr: String, timestamp: String) {
        var orderInfo = "appid=$mAppId&"
        orderInfo += "merch_code=$mMerchantCode&"
        orderInfo += "nonce_str=$nonceStr&"
        orderInfo += "prepay_id=$prepayId&"
        orderInfo += "timestamp=$timestamp"

        mOrderInfo = orderInfo
    }

    /**
     * Asks the server about the order saved by callKBZPay, using merchantOrderId.
     */
    private fun callCheckKBZPay() {
        val token = Pref(this).token

        val header = LinkedHashMap<String, String>()
        header["merch_order_id"] = merchantOrderId

        compositeDisposable.add(myApiService.callCheckKBZPay("Bearer $token", header)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                loadingDialog?.dismiss()
                loadingDialog = MyDialogUty.showLoadingDialog(this)
            }
            .doAfterTerminate {
                loadingDialog?.dismiss()
            }
            .subscribe({

                // Cleared on any response, so each order is checked once. On a network error the
                // flag stays true, and the next onResume tries again.
                kbzBack = false
                // When successStatus is false nothing is shown and the user stays on this screen.
                if (it.successStatus) {
                    Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                    this.onBackPressed()
                }

            }, {
                Toast.makeText(this, it.message.toString(), Toast.LENGTH_SHORT).show()
            }))
    }

    override fun onResume() {
        super.onResume()
        // Dismisses a loading dialog that may have been left open when the KBZPay screen took
        // over.
        loadingDialog?.dismiss()
        if (kbzBack) {
            callCheckKBZPay()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes pending KBZPay requests, so their callbacks do not reach a destroyed
        // activity.
        compositeDisposable.clear()
    }
}
