/*
 * Shows subscription packages as RecyclerView rows, with at most one row marked as selected.
 * setPackageList appends packages, and setSelected stores the chosen index and rebinds every row.
 * On rebind, only the chosen row shows its subscribe button, its selected label and a border. Each
 * PVH builds its texts by passing a composed string and an English string to MmUtils.convert. Row
 * taps report the index and button taps report the package through ItemCallback; the adapter never
 * changes the selection itself.
 */
package com.evvirio.aungmyin.ui.plan

import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.SubscriptionPackage

import java.text.DecimalFormat

class PackageAdapter(val callback :ItemCallback) : RecyclerView.Adapter<PackageAdapter.PVH>() {
    val list : ArrayList<SubscriptionPackage> = ArrayList<SubscriptionPackage>()
    /**
     * Starts at 1, so the second row is selected before any setSelected call; -1 skips the
     * selection styling entirely.
     */
    private var mPosition : Int =1

    override fun getItemCount(): Int {
       return list.size
    }

    /**
     * Appends rather than replaces, so calling this twice with the same list shows every package
     * twice.
     */
    fun setPackageList( list:List<SubscriptionPackage>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PVH, position: Int) {
        var sp = list.get(position)
        // With -1, a recycled holder keeps whatever button, label and border state its previous
        // binding left.
        if (mPosition!=-1)
        {
            if (mPosition == position) {
                holder.btn.visibility = View.VISIBLE
                holder.selectedTv.visibility = View.VISIBLE
                // ViewGroup.foreground needs API 23, so older devices show the selection only
                // through the button and label.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val border: Drawable? = ContextCompat.getDrawable(holder.itemView.context, R.drawable.package_select_boder)
                    holder.itemFrame.foreground = border
                }
            } else {
                holder.btn.visibility = View.GONE
                holder.selectedTv.visibility = View.GONE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.itemFrame.foreground = null
                }
            }
        }
        holder.onBind(sp)
    }
    /**
     * A full refresh is needed so the previously selected row is rebound too and loses its
     * styling.
     */
    fun setSelected(position: Int) {
        mPosition = position
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PVH {
        val view  = LayoutInflater.from(parent.context).inflate(R.layout.package_items,parent,false)
        return PVH(view)
    }

    inner class PVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val selectedTv: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.selected_tv)!!
        val itemFrame: ViewGroup = itemView.findViewById<ViewGroup>(R.id.item_con)!!
        val title: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.package_title_tv)!!
        val description: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.package_des_tv)!!
        private val price: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.price_tv)!!
        private val discountPrice: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.price_tv_discount)!!
        private val discountPercent: TextView = itemView.findViewById<TextView>(R.id.tv_discount_percent)!!
        val btn: AppCompatButton = itemView.findViewById<AppCompatButton>(R.id.sub_btn)!!
        init {
            // Reports only the index; whether a tap changes the selection is up to the callback
            // owner.
            itemView.setOnClickListener {
                callback.itemClick(adapterPosition)

            }
            btn.setOnClickListener {
                callback.subscriptionPackage(list[adapterPosition])
            }
        }

        fun onBind(item: SubscriptionPackage) {

            var title1 = item?.packageName.toString()
            // Takes the first two characters and drops spaces, e.g. "3 Months" gives "3" and "12
            // Months" gives "12". Names shorter than two characters throw here.
            title1 = title1.substring(0,2)
            title1 =  title1.replace(" ","")
            title1 =  MmUtils(itemView.context).convertDigit(title1)
            title1 = title1 +  itemView.context.resources.getString(R.string.each_pkg_title_mm)
            // The English fallback argument is the full package name, not the trimmed digits.
            title1 = MmUtils(itemView.context).convert( title1,item?.packageName.toString())
            title.setText(title1)
            title1 = itemView.context.resources.getString(R.string.each_pkg_msg_mm)
            title1 = MmUtils(itemView.context).convert( title1,itemView.context.resources.getString(R.string.each_pkg_msg))
            description.setText(title1)
            title1 = itemView.context.resources.getString(R.string.each_pkg_select_mm)
            title1 = MmUtils(itemView.context).convert( title1,itemView.context.resources.getString(R.string.each_pkg_select))
            selectedTv.setText(title1)
            // Groups thousands with commas, e.g. 15000 formats as "15,000".
            val formatter = DecimalFormat("#,###,###")
            val titleHint =  "Total Ks "+formatter.format(item.price)
            title1 = itemView.context.resources.getString(R.string.each_pkg_total)
            title1 = title1 +  MmUtils(itemView.context).convertDigit(formatter.format(item.price))
            title1 = MmUtils(itemView.context).convert( title1,titleHint)
            price.setText(title1)

            // Reset before the check because holders are reused, so a previous item's discount
            // would otherwise stay visible.
            discountPrice.visibility = View.GONE
            if(item?.let { it.discount_price != null }==true){
                // Commas are stripped before parsing, so "1,500" becomes 1500; any other non-digit
                // text makes toInt throw.
                val discount = item.discount_price.toString().replace(",","").toInt()
                // A zero or negative discount leaves the discount price view hidden.
                if(discount>0){
                    discountPrice.visibility=  View. VISIBLE
                    // For discount 1500 this gives "Ks 1,500 per month".
                    val discountHint = "Ks "+formatter.format(discount)+" per month"
                    title1 = itemView.context.resources.getString(R.string.each_pkg_per_month)
                    title1 = title1 + MmUtils(itemView.context).convertDigit(formatter.format(discount))
                    title1 = MmUtils(itemView.context).convert( title1,discountHint)
                    discountPrice.setText(title1)
                }

            }

            // Reset first for the same reuse reason as the discount price.
            discountPercent.visibility = View.GONE
            if(item?.let { it.discount_percent != null }==true){
                discountPercent.visibility=  View. VISIBLE
                var percent = MmUtils(itemView.context).convertDigit(item.discount_percent.toString())
                percent = percent + itemView.context.resources.getString(R.string.each_pkg_percent)
                // For discount_percent 20 the English text is "Save 20%".
                title1 = MmUtils(itemView.context).convert( percent,"Save "+item.discount_percent+"%")
                discountPercent.setText(title1)
            }
            title1 = itemView.context.resources.getString(R.string.each_pkg_select_btn_txt_mm)
            title1 = MmUtils(itemView.context).convert( title1,itemView.context.resources.getString(R.string.each_pkg_select_btn_txt))
            btn.setText(title1)
        }
    }

    /**
     * Implemented by the screen that owns the adapter. It receives the tapped row index and the
     * package whose subscribe button was pressed.
     */
    interface ItemCallback {
         fun itemClick(position: Int)
         fun subscriptionPackage(position: SubscriptionPackage)
    }
}
