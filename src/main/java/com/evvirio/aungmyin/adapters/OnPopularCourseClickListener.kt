/*
 * Callback interface whose two methods each receive the PopularCourse an item action concerns.
 */
package com.evvirio.aungmyin.adapters

import com.evvirio.aungmyin.viewobjects.PopularCourse

interface OnPopularCourseClickListener {
    fun onItemClickedListener(popularCourse: PopularCourse)
    fun onFavoriteListener(popularCourse: PopularCourse)
}
