/*
 * Shows a growing list of comments with infinite scrolling. Binding the last row fires the
 * load-more listener once, and the isLoading flag blocks further requests until the caller appends
 * rows and calls notifyDataChanged. Rows whose isLoadingView flag is set render with
 * viewholder_load. Other rows show user name, comment text, relative time, avatar and a nested
 * list of admin replies. The caller owns the list and must call setMoreDataAvailable(false) when
 * no pages remain.
 */
package com.evvirio.aungmyin.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.ELearningApp
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.rec.setSafeOnClickListener
import com.evvirio.aungmyin.viewobjects.CommentListModel
import comm.comquas.docagov.uty.itf.MyAdapterOnLoadMoreListener
import comm.comquas.docagov.uty.itf.MyRecyclerViewRowClickListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.ocpsoft.prettytime.PrettyTime

class CommentMoreAdapter(private var list: List<CommentListModel.Data>,
                         private var rowClickListener: MyRecyclerViewRowClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only through setLoadMoreListener; while it is null, reaching the end requests nothing
     * and isLoading stays false.
     */
    private var loadMoreListener: MyAdapterOnLoadMoreListener? = null
    private var isMoreDataAvailable = true
    /**
     * Set true just before onLoadMore and cleared only by notifyDataChanged, so a caller that
     * never calls it stops all further paging.
     */
    private var isLoading = false
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder treats any value other than
     * typeData as a load row.
     */
    private var typeData = 0
    private val typeLoad = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        lateinit var holder: RecyclerView.ViewHolder

        if (viewType == typeData) {
            val view = inflater.inflate(R.layout.viewholder_comment_more, parent, false)
            holder = MyViewHolder(view, rowClickListener)
        } else {
            val view = inflater.inflate(R.layout.viewholder_load, parent, false)
            holder = LoadHolder(view)
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Request the next page once the last row is bound
        if (position >= itemCount - 1 && isMoreDataAvailable && !isLoading) {

            // Example: with 20 rows, binding position 19 calls onLoadMore; binding 19 again before
            // notifyDataChanged does nothing because isLoading is now true.
            if (loadMoreListener != null) {
                isLoading = true
                loadMoreListener!!.onLoadMore()
            }
        }

        // Load rows get no binding; their layout is shown as inflated.
        if (getItemViewType(position) == typeData) {
            val myHolder = holder as MyViewHolder
            myHolder.bindData(list[position], position)
        }
        // Holders are never reused, so fields set only conditionally (name, avatar, reply list)
        // cannot show values left over from another comment.
        holder.setIsRecyclable(false)
    }

    override fun getItemViewType(position: Int): Int {
        // Each position's type comes from the item itself, so the caller inserts loading rows into
        // the list as ordinary entries.
        return if (list[position].isLoadingView)
            typeLoad
        else
            typeData
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun defaultSelectedItem() {}

    fun setMoreDataAvailable(moreDataAvailable: Boolean) {
        isMoreDataAvailable = moreDataAvailable
    }

    /**
     * Redraws every row and re-enables the load trigger; call it after appending a page or
     * removing the loading row.
     */
    fun notifyDataChanged() {
        notifyDataSetChanged()
        isLoading = false
    }

    fun setLoadMoreListener(loadMoreListener: MyAdapterOnLoadMoreListener) {
        this.loadMoreListener = loadMoreListener
    }

    /**
     * Only redraws all rows; no selection state is kept here.
     */
    fun selectedItem() {
        notifyDataSetChanged()
    }

    fun isMoreDataAvailable(): Boolean {
        return isMoreDataAvailable
    }

    class LoadHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class MyViewHolder(itemView: View, rowClickListener: MyRecyclerViewRowClickListener?) : RecyclerView.ViewHolder(itemView) {

        private val tv1: TextView = itemView.findViewById<View>(R.id.tv1) as TextView
        private val tv2: TextView = itemView.findViewById<View>(R.id.tv2) as TextView
        private val tv3: TextView = itemView.findViewById<View>(R.id.tv3) as TextView
        private val ivIcon: ImageView = itemView.findViewById<View>(R.id.ivIcon) as ImageView
        private val recyclerView: RecyclerView = itemView.findViewById<View>(R.id.recyclerView) as RecyclerView

        init {

            // Reports adapterPosition at click time, which is RecyclerView.NO_POSITION (-1) if the
            // row is being removed.
            itemView.setSafeOnClickListener {
                rowClickListener?.onRowClicked(adapterPosition)
            }
        }

        fun bindData(dataModel: CommentListModel.Data,
                     position: Int) {
            // With an empty user name tv1 keeps its layout text.
            if (!dataModel.isEmptyUserName()) {
                tv1.text = ELearningApp.displayMyanmarFont(dataModel.userName).toString()
            }
            tv2.text = ELearningApp.displayMyanmarFont(dataModel.comment).toString()

            // A null createdAt or an unparseable date leaves date null, so tv3 is cleared instead
            // of an exception escaping the bind.
            var date: Date? = null
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                date = sdf.parse(dataModel.createdAt?.date ?: "")
            } catch (ignored: ParseException) {
            }

            // PrettyTime turns the parsed date into a phrase relative to now.
            val p = PrettyTime()
            tv3.text = if (date != null) p.format(date).toString() else ""

            // Avatar is loaded only when a URL is present; otherwise ivIcon keeps its layout
            // image.
            if (!dataModel.userProfileImage.isNullOrEmpty()) {
                GlideApp.with(itemView.context)
                        .asBitmap()
                        .centerCrop()
                        .load(dataModel.userProfileImage)
                        .into(ivIcon)
            }

            if (!dataModel.adminReply.isNullOrEmpty()) {
                // The nested reply list gets its own layout manager each bind, with nested
                // scrolling off so the outer list does the scrolling.
                recyclerView.layoutManager = LinearLayoutManager(itemView.context)
                recyclerView.isNestedScrollingEnabled = false
                ViewCompat.setNestedScrollingEnabled(recyclerView, false)

                val list = arrayListOf<CommentListModel.Data.AdminReply>()
                // The cast requires adminReply to be a java.util.ArrayList at runtime.
                list.addAll(dataModel.adminReply as java.util.ArrayList<CommentListModel.Data.AdminReply>)
                Log.e("asdf", "bindData: " + list.size)
                // Clicks on admin replies are accepted and ignored.
                recyclerView.adapter = CommentMoreReplyAdapter(list, object : MyRecyclerViewRowClickListener {
                    override fun onRowClicked(position: Int) {
                    }

                })
            }
        }
    }
}
