/*
 * Callback interface whose two methods each receive the FreeCourse an item action concerns.
 */
package com.evvirio.aungmyin.adapters

import com.evvirio.aungmyin.viewobjects.FreeCourse

interface OnClickListener {
    fun onItemClickedListener(freeCourse: FreeCourse)
    fun onFavoritedListener(freeCourse: FreeCourse)
}
