/*
 * Shows a fixed list of Category items in a RecyclerView, one category_list_item_layout row each.
 * The isCertificateCourse flag given to the constructor is passed unchanged to every row's
 * bindData, so one adapter instance renders all its rows in the same mode.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewholders.CategoryViewHolder
import com.evvirio.aungmyin.viewobjects.Category

class CertificateCategoryAdapter(private val categoryList: List<Category>, val isCertificateCourse: Boolean)
    : RecyclerView.Adapter<CategoryViewHolder>() {
    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.category_list_item_layout, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bindData(categoryList[position], isCertificateCourse)
    }
}
