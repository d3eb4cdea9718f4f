/*
 * Row callbacks for course items; the favorite callback also receives the pressed ImageButton.
 */
package com.evvirio.aungmyin.adapters

import android.widget.ImageButton

import com.evvirio.aungmyin.viewobjects.CourseByCategory

interface CoursesByCategoryOnClickListener {
    fun onItemClickListener(course: CourseByCategory)
    fun onFavoriteListener(course: CourseByCategory, view: ImageButton)
}
