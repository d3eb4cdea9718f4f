/*
 * Binds a caller-owned blog list to two kinds of row: blog rows, which show the title, category
 * and cover image, and a loading row for items flagged isLoadingView. getItemViewType reads that
 * flag at each position, onCreateViewHolder picks the layout from the type, and onBindViewHolder
 * fills only blog rows. Taps on a blog row go to the listener with the bound item and its image
 * view. Because the adapter keeps the caller's list object, changes to that list show only after
 * notifyDataChanged.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.rec.BlogItemClickListener
import com.evvirio.aungmyin.viewobjects.BlogItem

/**
 * Shows the caller's list as it is: the caller adds items and the loading placeholder (an item
 * with isLoadingView) and then calls notifyDataChanged. isMoreDataAvailable is read and cleared
 * by the caller's paging.
 */
class BlogAdapter(
    private val list: ArrayList<BlogItem>,
    private val listener: BlogItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val typeData = 0
    private val typeLoad = 1
    var isMoreDataAvailable = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any type other than typeData, which in practice is typeLoad, gets the loading layout.
        return if (viewType == typeData) {
            BlogViewHolder(inflater.inflate(R.layout.blog_item, parent, false), listener)
        } else {
            LoadHolder(inflater.inflate(R.layout.viewholder_load, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows carry no data, so they are left unbound.
        if (holder is BlogViewHolder) holder.bindData(list[position])
    }

    override fun getItemViewType(position: Int): Int =
        if (list[position].isLoadingView) typeLoad else typeData

    override fun getItemCount(): Int = list.size

    /**
     * Redraws every row. The adapter sees the caller's additions and removals only after this
     * call, because it shares the same list object.
     */
    fun notifyDataChanged() {
        notifyDataSetChanged()
    }

    class BlogViewHolder(itemView: View, private val listener: BlogItemClickListener) :
        RecyclerView.ViewHolder(itemView) {
        private val ivBlog: ImageView = itemView.findViewById(R.id.iv_blog)
        private val tvTitle: TextView = itemView.findViewById(R.id.tv_blog_title)
        private val tvCategory: TextView = itemView.findViewById(R.id.tv_blog_category)
        /**
         * This is reassigned on every bind, so the click listener that init sets once always
         * reports the item the row currently shows.
         */
        private lateinit var currentItem: BlogItem

        init {
            // The row's image goes along for the shared-element transition to the detail screen.
            itemView.setOnClickListener { listener.onBlogItemClicked(currentItem, ivBlog) }
        }

        fun bindData(item: BlogItem) {
            currentItem = item
            val mmUtils = MmUtils(itemView.context)
            // A null English title or category is passed as an empty string beside the Myanmar
            // text.
            tvTitle.text = mmUtils.convert(item.titleMm, item.title ?: "")
            tvCategory.text = mmUtils.convert(item.categoryNameMm, item.categoryName ?: "")
            // Glide is bound to the row view. When a recycled row is rebound, the new load
            // replaces the earlier request on the same ImageView.
            GlideApp.with(itemView)
                .asBitmap()
                .centerCrop()
                .load(item.image)
                .into(ivBlog)
        }
    }

    class LoadHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
