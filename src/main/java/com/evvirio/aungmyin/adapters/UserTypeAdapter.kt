/*
 * Lists LoginType choices as rows with an English name, an optional icon and a check mark, and
 * reports taps through the row click listener. It also runs a load-more protocol: binding the last
 * row asks the listener for more data once, and the caller must call notifyDataChanged after
 * adding items to allow the next request. setMoreDataAvailable(false) stops further requests.
 * Holders are marked not recyclable, so each bound row keeps its own view.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.ELearningApp
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.rec.setSafeOnClickListener
import com.evvirio.aungmyin.viewobjects.LoginType

import comm.comquas.docagov.uty.itf.MyAdapterOnLoadMoreListener
import comm.comquas.docagov.uty.itf.MyRecyclerViewRowClickListener

class UserTypeAdapter(
    private var list: List<LoginType>,
    private var rowClickListener: MyRecyclerViewRowClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes: typeData for user type rows and typeLoad for the loading row;
     * onCreateViewHolder inflates a LoadHolder for any type other than typeData.
     */
    private var typeData = 0
    private val typeLoad = 1
    private var isLoading = false
    private var isMoreDataAvailable = true
    private var loadMoreListener: MyAdapterOnLoadMoreListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return if (viewType == typeData) {
            val view = inflater.inflate(R.layout.viewholder_user_type, parent, false)
            MyViewHolder(view, rowClickListener)
        } else {
            val view = inflater.inflate(R.layout.viewholder_load, parent, false)
            LoadHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With 10 items, binding position 9 meets position >= itemCount - 1; isLoading then blocks
        // further requests until notifyDataChanged clears it.
        if (position >= itemCount - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true
            loadMoreListener!!.onLoadMore()
        }
        if (getItemViewType(position) == typeData) {
            (holder as MyViewHolder).bindData(list[position], position)
        }
        // Marking the holder not recyclable keeps RecyclerView from reusing this row's view for
        // another position.
        holder.setIsRecyclable(
            false
        )
    }

    /**
     * Every position reports typeData, so onBindViewHolder binds each row as a MyViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return typeData
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setMoreDataAvailable(moreDataAvailable: Boolean) {
        isMoreDataAvailable = moreDataAvailable
    }

    /**
     * Clears isLoading after redrawing, so the next bind of the last row can request another page.
     */
    fun notifyDataChanged() {
        notifyDataSetChanged()
        isLoading = false
    }

    fun setLoadMoreListener(loadMoreListener: MyAdapterOnLoadMoreListener) {
        this.loadMoreListener = loadMoreListener
    }

    /**
     * Redraws every row so each one shows its LoginType's current isSelected value.
     */
    fun selectedItem() {
        notifyDataSetChanged()
    }

    fun defaultSelectedItem() {

    }

    fun isMoreDataAvailable(): Boolean {
        return isMoreDataAvailable
    }

    class MyViewHolder(itemView: View, rowClickListener: MyRecyclerViewRowClickListener?) :
        RecyclerView.ViewHolder(itemView) {
        private var tv1 = itemView.findViewById<View>(R.id.tv1) as TextView
        private var ivIcon = itemView.findViewById<View>(R.id.ivIcon) as ImageView
        private var ivChecked = itemView.findViewById<View>(R.id.ivChecked) as ImageView

        /**
         * Fills the name through ELearningApp.displayMyanmarFont on nameEn and shows the check
         * mark for a selected item.
         */
        fun bindData(dataModel: LoginType, position: Int) {
            tv1.text = ELearningApp.displayMyanmarFont(dataModel.nameEn).toString()
            if (dataModel.isSelected) {
                ivChecked.visibility = View.VISIBLE
            }
            // Glide loads the icon only when the image string is non-null and non-empty; otherwise
            // ivIcon is left as it is.
            if (dataModel.image != null && dataModel.image!!.isNotEmpty()) {
                GlideApp.with(itemView.context)
                    .asBitmap()
                    .centerCrop()
                    .load(dataModel.image)
                    .into(ivIcon)
            }

        }

        init {
            // The click reports adapterPosition at the time of the tap, not the position from the
            // last bind.
            itemView.setSafeOnClickListener {
                rowClickListener?.onRowClicked(adapterPosition)
            }
        }
    }

    class LoadHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
