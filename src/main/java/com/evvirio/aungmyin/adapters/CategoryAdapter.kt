/*
 * Paged course categories bound by CategoryViewHolder. The diff callback matches rows by id and
 * compares them with equals, so submitting a new PagedList rebinds only the rows that changed.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewholders.CategoryViewHolder
import com.evvirio.aungmyin.viewobjects.Category

/**
 * Paged course categories; every row opens the (non-certificate) courses of its category.
 */
class CategoryAdapter : PagedListAdapter<Category, CategoryViewHolder>(categoryDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.category_list_item_layout, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        // A null item is a placeholder for an unloaded page and is skipped. Every loaded row gets
        // the same false flag.
        getItem(position)?.let { holder.bindData(it, false) }
    }
}

private val categoryDiffCallback = object : DiffUtil.ItemCallback<Category>() {
    override fun areItemsTheSame(oldItem: Category, newItem: Category): Boolean = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: Category, newItem: Category): Boolean = oldItem == newItem
}
