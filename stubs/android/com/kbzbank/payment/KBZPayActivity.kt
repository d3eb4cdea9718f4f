// Stand-in for the KBZPay app that the KBZPay SDK opens: a billing service that can't be had here. It says that
// no payment was made; going back returns to the caller, which then checks the order with the backend.
package com.kbzbank.payment

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class KBZPayActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = (16 * resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(this@KBZPayActivity).apply { text = "KBZPay is not available here. No payment was made." })
            addView(Button(this@KBZPayActivity).apply {
                id = android.R.id.button1
                text = "Back"
                setOnClickListener { finish() }
            })
        })
    }
}
