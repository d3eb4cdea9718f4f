/*
 * Callback interface whose two methods each receive the RecommendedCourse that an item action
 * concerns.
 */
package com.evvirio.aungmyin.adapters

import com.evvirio.aungmyin.viewobjects.RecommendedCourse

interface OnRecommendClickListener {
    fun onItemClickedListener(recommendCourse: RecommendedCourse)
    fun onFavoriteListener(recommendCourse: RecommendedCourse)
}
