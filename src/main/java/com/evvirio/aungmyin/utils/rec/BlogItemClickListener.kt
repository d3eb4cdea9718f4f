/*
 * Callback for a blog item tap that receives the item and its image view.
 */
package com.evvirio.aungmyin.utils.rec

import android.widget.ImageView
import com.evvirio.aungmyin.viewobjects.BlogItem

interface BlogItemClickListener {
    fun onBlogItemClicked(item: BlogItem, ivBlog: ImageView)
}
