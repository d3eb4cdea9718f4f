/*
 * Posts the user token and package id from the launching intent to a payment endpoint, by loading
 * a self-submitting HTML form into the WebView, then watches later page loads to report the
 * outcome. onCreate reads the extras and then calls setUpWebView, which builds customHtml and
 * installs the WebViewClient. The client toggles the progress overlay as pages start and finish.
 * When a finished URL holds a success, error or pending path, it opens a dialog with this activity
 * as callback, and pressing OK there leaves the activity through myDialogCallback.
 */
package com.evvirio.aungmyin.ui.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.MyDialogUty

import kotlinx.android.synthetic.main.activity_payment2_c2_p.*

class Payment2C2PActivity : AppCompatActivity(), MyDialogUty.MyDialogCallback<String> {
    private val TAG = "Payment2C2PActivity"
    private var userToken: String? = null
    private var packageId: String? = null

    // Built once in setUpWebView from the current userToken and packageId, so the values in it are
    // fixed at that moment.
    var customHtml = ""

    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }

        // This String-based callback reloads every URL it receives in this same WebView and
        // returns true, keeping navigation inside the activity. The request-based overload above
        // only defers to the superclass.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            view?.loadUrl(url)
            return true
        }

        // Each page start shows the progress overlay and keeps the web view visible.
        // onPageFinished hides the overlay again.
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            showProgressBar(true)
            showWebView(true)
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            Log.i(TAG, "onPageFinnish $url")
            showProgressBar(false)
            showWebView(true)

            // The three checks are independent substring tests anywhere in the URL. For example,
            // ".../payment/2c2p/success?ref=1" matches only the first. A null url becomes the text
            // "null" through toString, so it matches none of them.
            if (url.toString().contains("payment/2c2p/success")) {
                MyDialogUty.alertDialogDefault(
                    this@Payment2C2PActivity,
                    this@Payment2C2PActivity,
                    null, "Success.", "Your payment has been success.", "OK"
                )

            }
            if (url.toString().contains("payment/2c2p/error")) {
                MyDialogUty.alertDialogDefault(
                    this@Payment2C2PActivity,
                    this@Payment2C2PActivity,
                    null, "Fail.", "message", "OK"
                )
            }
            // A URL with this path gets its own dialog reporting the payment as pending. Like the
            // others, it calls back into this activity.
            if (url.toString().contains("payment/2c2p/123")) {
                MyDialogUty.alertDialogDefault(
                    this@Payment2C2PActivity,
                    this@Payment2C2PActivity,
                    null, "Success", "Your payment is pending.", "OK"
                )
            }

            super.onPageFinished(view, url)
        }
    }

    // The extras must be read before setUpWebView runs, because the HTML copies userToken and
    // packageId in when it is built.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment2_c2_p)
        toolbar.title = ""
        setSupportActionBar(toolbar)

        //Declear toolbar settings
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val intent = intent

        // With no extras, both fields stay null. The form template then writes the text "null"
        // into each hidden value, since Kotlin renders a null template expression that way.
        if (intent.extras != null) {
            userToken = intent.getStringExtra("user_token")
            packageId = intent.getStringExtra("package_id")
        }

        setUpWebView()
    }


    // htmlEncode escapes quotes and angle brackets, so a token cannot close the value attribute
    // early. JavaScript must be enabled because an inline script submits the form as soon as the
    // page loads.
    private fun setUpWebView() {

        // Self-submitting form that posts the payment request
        customHtml = "<!DOCTYPE html>\n" +
                "<html lang=\"en\">\n" +
                "<head>\n" +
                "\t<meta charset=\"UTF-8\">\n" +
                "\t<title>Sample Payment Form</title>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<form action=\"https://payments.example/payment/2c2p\" method=\"POST\" name=\"paymentForm\">\n" +
                "\t\t<input type=\"hidden\" name=\"user_token\" value=\"${userToken?.let { TextUtils.htmlEncode(it) }}\">\n" +
                "\n" +
                "\t\t<input type=\"hidden\" name=\"package_id\" value=\"${packageId?.let { TextUtils.htmlEncode(it) }}\">\n" +
                "\t</form>\n" +
                "\n" +
                "\t<script language=\"javascript\">\n" +
                "\t\tdocument.paymentForm.submit();\n" +
                "\t</script>\n" +
                "</body>\n" +
                "</html>"

        wv1.webViewClient = webViewClient
        wv1.settings.javaScriptEnabled = true
        wv1.settings.defaultTextEncodingName = "utf-8"
        wv1.settings.setSupportZoom(true)
        wv1.settings.useWideViewPort = true
        wv1.settings.builtInZoomControls = true

        // onCreate already runs on the main thread, so this block executes at once. requestFocus
        // comes before loadData.
        runOnUiThread {
            wv1.requestFocus(View.FOCUS_DOWN)
            wv1.loadData(customHtml, "text/html", "UTF-8")
        }
    }

    // overView mirrors the progress bar's visibility, so both appear and disappear together.
    private fun showProgressBar(show: Boolean) {
        pbProcess.visibility = if (show) View.VISIBLE else View.GONE
        overView.visibility = pbProcess.visibility
    }

    // The text is set before the visibility changes, so the message is already in place when the
    // view appears. overView follows tvError in the same way it follows the progress bar.
    private fun showError(show: Boolean, message: String) {
        tvError.text = message
        tvError.visibility = if (show) View.VISIBLE else View.GONE
        overView.visibility = tvError.visibility
    }

    private fun showErrorIcon(show: Boolean) {
        ivError.visibility = if (show) View.VISIBLE else View.GONE
        overView.visibility = ivError.visibility
    }

    private fun showWebView(show: Boolean) {
        wv1.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showAlertDialog(title: String, message: String) {
    }

    // The action and requireData arguments are ignored. Only an OK press leaves the screen,
    // through onBackPressed, and any other press keeps the activity open.
    override fun myDialogCallback(
        action: String,
        pressOk: Boolean,
        requireData: String?
    ) {
        if (pressOk) onBackPressed()
    }
}
