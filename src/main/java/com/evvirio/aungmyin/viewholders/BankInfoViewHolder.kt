/*
 * Binds one BankInfo into a payment-option card in a RecyclerView. The holder looks up its views
 * and saves the card's layout colour once, then each bindData call sets the labels through
 * MmUtils.convert, fills in the name and account number, tints the card by keyword, loads the
 * image with Glide and installs click listeners. Subscribe and copy taps go to the
 * SubscriptionCallback, the call button opens the dialer, and tapping the card opens the detail
 * screen.
 */
package com.evvirio.aungmyin.viewholders

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.activities.BankInfoDetailActivity
import com.evvirio.aungmyin.ui.activities.SubscriptionCallback
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.BankInfo

class BankInfoViewHolder(
    itemView: View,
    private val isCertificate: Boolean,
    var callback: SubscriptionCallback
) :
    RecyclerView.ViewHolder(itemView) {
    private val subscribeBtn = itemView.findViewById<Button>(R.id.subscribe_btn)
    private val callBtn = itemView.findViewById<Button>(R.id.phone_call)
    private val accountDataCardView: CardView = itemView.findViewById(R.id.llAccountData)
    /**
     * Captured at construction, before any bind changes the card, so the else branch below can
     * restore it; without it a recycled holder would keep the previous bank's tint.
     */
    private val defaultCardColor = accountDataCardView.cardBackgroundColor
    private val btnCopy: ImageView = itemView.findViewById(R.id.btnCopy)

    fun bindData(bankInfo: BankInfo, buttonVisible: Boolean) {
        // When buttonVisible is false the subscribe button is set to GONE, which also takes it out
        // of the layout.
        if (!buttonVisible) {
            itemView.findViewById<AppCompatButton>(R.id.subscribe_btn).visibility = View.GONE
        }
        // isCertificate is fixed for the holder's lifetime and picks the buy-course label instead
        // of the subscribe label.
        if (isCertificate) {
            subscribeBtn.text = MmUtils(itemView.context).convert(
                itemView.context.getString(R.string.buy_course_text_mm),
                itemView.context.getString(R.string.buy_course_text)
            )
        } else {
            subscribeBtn.text =
                MmUtils(itemView.context).convert(
                    itemView.context.getString(R.string.subscribe_text_in_bank_info),
                    itemView.context.getString(R.string.each_pkg_select_btn_txt)
                )
        }
        callBtn.text =
            MmUtils(itemView.context).convert(
                itemView.context.getString(R.string.phone_call_text_mm),
                itemView.context.getString(R.string.phone_call_text)
            )
        // Shows "Payment with " followed by the bank name, for example "Payment with KBZ".
        itemView.findViewById<AppCompatTextView>(R.id.bank_name_tv).text =
            "Payment with ${bankInfo.name}"
        itemView.findViewById<AppCompatTextView>(R.id.account_name_tv).text = bankInfo.accountNo

        // Passes the account number as it is currently displayed, together with its TextView, so
        // the callback can act on both the text and the view.
        btnCopy.setOnClickListener {
            callback.showFunctionForText(
                itemView.findViewById<AppCompatTextView>(R.id.account_name_tv).text.toString(),
                itemView.findViewById<AppCompatTextView>(R.id.account_name_tv)
            )
        }

        // Matching is exact and case-sensitive. Any other keyword gets the card's original colour
        // from the layout.
        when (bankInfo.keyword) {
            "2C2P" -> {
                accountDataCardView.setCardBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.twoCTwoP_color
                    )
                )
            }
            "KBZ" -> {
                accountDataCardView.setCardBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.kbz_color
                    )
                )
            }
            "KBZPAY" -> {
                accountDataCardView.setCardBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.kbz_pay_color
                    )
                )
            }
            "WAVEMONEY" -> {
                accountDataCardView.setCardBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.wave_color
                    )
                )
            }
            "CBBANK" -> {
                accountDataCardView.setCardBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.cb_bank_color
                    )
                )
            }
            else -> {
                // Reached for any keyword not listed above, including a null keyword, which
                // Kotlin's when matches against no string branch.
                accountDataCardView.setCardBackgroundColor(defaultCardColor)
            }
        }

        // Listeners are replaced on every bind so that each one captures the bankInfo currently
        // shown, not the one from an earlier recycled bind.
        subscribeBtn.setOnClickListener {
            // adapterPosition is read at tap time rather than bind time; after the item has been
            // removed it can be RecyclerView.NO_POSITION, which is -1.
            callback.subscription(bankInfo, adapterPosition)
        }
        callBtn.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL with a tel: URI opens the dialer with the number filled in without
            // placing the call, so no call permission is needed.
            intent.data = Uri.parse("tel:" + bankInfo.phone)
            itemView.context.startActivity(intent)
        }


        // Loads the image as a bitmap, center-cropped into the iv view; the request is tied to
        // this view, so a later bind replaces it.
        GlideApp
            .with(itemView.context)
            .asBitmap()
            .centerCrop()
            .load(bankInfo.img)
            .into(itemView.findViewById<AppCompatImageView>(R.id.iv))

        // Opens BankInfoDetailActivity with the whole BankInfo under the "bank_info" extra, which
        // requires BankInfo to be Parcelable or Serializable for putExtra to accept it.
        itemView.findViewById<CardView>(R.id.cv_bank_info).setOnClickListener {
            val intent =
                Intent(itemView.context, BankInfoDetailActivity::class.java)
            intent.putExtra(
                "bank_info",
                bankInfo
            )
            itemView.context.startActivity(intent)
        }

    }
}
