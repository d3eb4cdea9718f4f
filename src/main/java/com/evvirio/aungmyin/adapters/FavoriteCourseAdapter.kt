/*
 * Shows favorite courses from a paged list in a RecyclerView; each row inflates the favorite
 * course layout and receives the shared click callback.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewholders.FavCourseViewHolder
import com.evvirio.aungmyin.viewobjects.CommonFavorite

class FavoriteCourseAdapter(val onFavoriteClick: OnFavoriteClick) :
    PagedListAdapter<CommonFavorite, FavCourseViewHolder>(favCourseDiffCallback) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavCourseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.favorite_course_item, parent, false)
        return FavCourseViewHolder(view, onFavoriteClick)
    }

    override fun onBindViewHolder(holder: FavCourseViewHolder, position: Int) {
        // The !! throws if the paged list holds a null placeholder at this position.
        val favoriteCourse = getItem(position)!!
        holder.bindData(favoriteCourse)
    }

}
