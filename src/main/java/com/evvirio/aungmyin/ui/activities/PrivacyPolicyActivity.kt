/*
 * Sets the toolbar title, the policy text and the accept button label from pairs of Myanmar and
 * English string resources passed to MmUtils.convert. The "login_success" extra then picks one of
 * two modes. In the sign-in mode the accept button hands control to MainActivity. In the read-only
 * mode the button is hidden and only the Up arrow and Back leave.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.MmUtils

/**
 * Shows the privacy policy. Opened after sign-in ("login_success"), its accept button goes on to
 * MainActivity with the "device_data" extra; opened from the login screen it only shows the text.
 */
class PrivacyPolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        val mmUtils = MmUtils(this)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = mmUtils.convert(getString(R.string.privacy_policy_title_mm), getString(R.string.privacy_policy_title))
        findViewById<TextView>(R.id.tv_privacy_policy).text =
            mmUtils.convert(getString(R.string.privacy_policy_text_mm), getString(R.string.privacy_policy_text))
        val acceptBtn: Button = findViewById(R.id.btn_accept_policy)
        acceptBtn.text = mmUtils.convert(getString(R.string.accept_policy_mm), getString(R.string.accept_policy))
        // A missing extra reads as false, so any launcher that doesn't set it gets the read-only
        // mode.
        if (intent.getBooleanExtra("login_success", false)) {
            acceptBtn.setOnClickListener {
                val mainIntent = Intent(this, MainActivity::class.java)
                // The "device_data" value is forwarded as it was received; if it was never set,
                // null is put in its place.
                mainIntent.putExtra("device_data", intent.getSerializableExtra("device_data"))
                startActivity(mainIntent)
                // Finishing here removes the policy from the back stack, so Back from MainActivity
                // does not return to it.
                finish()
            }
        } else {
            acceptBtn.visibility = View.GONE
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up only finishes; the call still falls through to super, and its result is returned.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
