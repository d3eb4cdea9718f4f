/*
 * Binds one category tile in a RecyclerView list. It shows the name through MmUtils and the image
 * through Glide. A tap opens one of two course-list screens.
 */
package com.evvirio.aungmyin.viewholders

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.activities.CoursesByCategoryActivity
import com.evvirio.aungmyin.ui.activities.CoursesByCertificateCategoryActivity
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.Category

class CategoryViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val cateImage: ImageView = itemView.findViewById(R.id.iv_cate_item_pic)
    private val cateName : TextView = itemView.findViewById(R.id.tv_cate_name)
    /**
     * isCertificateCourse picks the screen that opens on tap: CoursesByCertificateCategoryActivity
     * when true, CoursesByCategoryActivity when false.
     */
    fun bindData(category: Category,isCertificateCourse : Boolean) {
        // name must be non-null or the !! throws; name_mm is passed to MmUtils.convert as it is.
        cateName.text = MmUtils(itemView.context).convert(category.name_mm,category.name!!)
        GlideApp.with(itemView)
            .asBitmap()
            .centerCrop()
            .load(category.image)
            .into(cateImage)

        // The lambda captures this bind's category and flag. A recycled holder's next bind
        // replaces the listener. Both branches send the same Category under the "category" extra,
        // so Category must be storable as an Intent extra.
        itemView.setOnClickListener {
            if (isCertificateCourse){
                val intent = Intent(itemView.context, CoursesByCertificateCategoryActivity::class.java)
                intent.putExtra("category",category)
                itemView.context.startActivity(intent)
            }else{
                val intent = Intent(itemView.context, CoursesByCategoryActivity::class.java)
                intent.putExtra("category",category)
                itemView.context.startActivity(intent)
            }

        }
    }

}
