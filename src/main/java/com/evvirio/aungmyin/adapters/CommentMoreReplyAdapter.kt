/*
 * Shows admin replies in a RecyclerView, each row showing a fixed "Admin" label and the reply
 * text, both passed through ELearningApp.displayMyanmarFont. When the last row is bound, the
 * registered MyAdapterOnLoadMoreListener fires once and isLoading stays set until
 * notifyDataChanged clears it. So after a load finishes, callers should refresh through
 * notifyDataChanged rather than plain notifyDataSetChanged. Row taps reach
 * MyRecyclerViewRowClickListener with the row's adapter position.
 */
package com.evvirio.aungmyin.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.evvirio.aungmyin.ELearningApp
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.rec.setSafeOnClickListener
import com.evvirio.aungmyin.viewobjects.CommentListModel

import comm.comquas.docagov.uty.itf.MyAdapterOnLoadMoreListener
import comm.comquas.docagov.uty.itf.MyRecyclerViewRowClickListener

class CommentMoreReplyAdapter(
    private var list: List<CommentListModel.Data.AdminReply>,
    private var rowClickListener: MyRecyclerViewRowClickListener
) :
    androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * getItemViewType returns this value for every position, so every row gets the admin reply
     * layout.
     */
    private var typeData: Int = 0
    /**
     * onCreateViewHolder maps any view type other than typeData to the loading layout.
     */
    private val typeLoad = 1
    private var loadMoreListener: MyAdapterOnLoadMoreListener? = null
    // variable for loading data limitation
    private var isLoading = false
    /**
     * Callers set this to false to stop further onLoadMore requests; nothing in this adapter sets
     * it back.
     */
    var isMoreDataAvailable = true

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == typeData) {
            val view = inflater.inflate(R.layout.viewholder_comment_admin_reply, parent, false)
            MyViewHolder(view, rowClickListener)
        } else {
            val view = inflater.inflate(R.layout.viewholder_load, parent, false)
            LoadHolder(view)
        }
    }

    override fun onBindViewHolder(
        holder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
        position: Int
    ) {
        // Fires on the last row; with 10 replies, binding position 9 passes since 9 >= 9. The
        // isLoading check keeps repeated binds of that row from requesting again. An empty list
        // binds nothing, so it never asks for more.
        if (position >= itemCount - 1
            && isMoreDataAvailable && !isLoading && loadMoreListener != null
        ) {
            isLoading = true
            loadMoreListener!!.onLoadMore()
        }

        when (getItemViewType(position)) {
            typeData -> {
                val myViewHolder =
                    holder as MyViewHolder

                myViewHolder.bindData(list[position], position)
            }
        }
        // Each bound holder is marked not recyclable, so RecyclerView does not hand it to another
        // position.
        holder.setIsRecyclable(false)
    }

    override fun getItemViewType(position: Int): Int {
        return typeData
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Besides redrawing, this reopens the load-more gate so the next bind of the last row can
     * request again.
     */
    fun notifyDataChanged() {
        notifyDataSetChanged()
        isLoading = false
    }

    fun setLoadMoreListener(loadMoreListener: MyAdapterOnLoadMoreListener) {
        this.loadMoreListener = loadMoreListener
    }

    /**
     * The click listener is attached once when the holder is created. It reports adapterPosition
     * at click time, so the position stays current after binds; it can be NO_POSITION while an
     * update is pending.
     */
    class MyViewHolder(itemView: View,rowClickListener: MyRecyclerViewRowClickListener?) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        private val tv1: TextView = itemView.findViewById(R.id.tv1)
        private val tv2: TextView = itemView.findViewById(R.id.tv2)

        init {
            itemView.setSafeOnClickListener {
                rowClickListener?.onRowClicked(adapterPosition)
            }
        }

        fun bindData(
            dataModel: CommentListModel.Data.AdminReply,
            position: Int
        ) {

            tv1.text = ELearningApp.displayMyanmarFont("Admin").toString()
            tv2.text = ELearningApp.displayMyanmarFont(dataModel.reply).toString()
            Log.e("asdf","bindData: admin reply")
        }
    }

    class LoadHolder(
        itemView: View
    ) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

    /**
     * Redraws every row but leaves isLoading unchanged, unlike notifyDataChanged.
     */
    fun selectedItem() {
        notifyDataSetChanged()
    }
    fun defaultSelectedItem() {
    }
}
