/*
 * Shows one bank payment option passed in the intent as a "bank_info" extra: its image, name and
 * account number, plus a button that opens the phone dialer with its number. When the extra is
 * absent, the views keep their layout content and the button has no action.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.BankInfo

class BankInfoDetailActivity : AppCompatActivity() {

    private lateinit var bankInfoIv: ImageView
    private lateinit var bankNameTv: TextView
    private lateinit var accountNoTv: TextView
    private lateinit var detailTv: TextView
    private lateinit var callPhoneBtn: Button

    private var bankInfo: BankInfo? = null

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_info_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // MmUtils.convert receives a Unicode-escaped title and an English one, and returns the
        // text that is shown.
        supportActionBar?.title = MmUtils(this).convert("\u1018\u100f\u103a \u101e\u1010\u1004\u103a\u1038\u1021\u1001\u103b\u1000\u103a\u1021\u101c\u1000\u103a" ,"Bank Information Detail")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        bankInfoIv = findViewById(R.id.iv_bank_qr_code)
        bankNameTv = findViewById(R.id.tv_bank_name)
        accountNoTv = findViewById(R.id.tv_account_no)
        detailTv = findViewById(R.id.tv_bank_info_descrpt)
        callPhoneBtn = findViewById(R.id.btn_call_phone)

        if (intent.extras != null) {
            val bundle = intent.extras
            if (!bundle!!.isEmpty) {
                if (intent.hasExtra("bank_info")) {
                    // The cast throws if the extra holds any other type.
                    bankInfo = bundle["bank_info"] as BankInfo
                }
            }
        }

        if (bankInfo != null) {
            // Loads the image as a bitmap scaled to fit within 600 by 600 pixels.
            GlideApp.with(this).asBitmap().fitCenter().override(600, 600).load(bankInfo!!.img).into(bankInfoIv)
            bankNameTv.text = "Payment with ${bankInfo!!.name}"
            accountNoTv.text = bankInfo!!.accountNo
            detailTv.text = "When you transfer payment, please call  our  service. "
            callPhoneBtn.setOnClickListener {
                // ACTION_DIAL only fills in the dialer with the tel: URI, so the user still places
                // the call and no call permission is needed.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:${bankInfo!!.phone}")
                startActivity(intent)
            }
        }

    }



}
