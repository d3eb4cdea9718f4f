/*
 * Single-method callback that receives the RelatedCourse an item click concerns.
 */
package com.evvirio.aungmyin.adapters

import com.evvirio.aungmyin.viewobjects.RelatedCourse

interface OnRelatedItemClickListener {
    fun onItemClickedListener(freeCourse: RelatedCourse)
}
