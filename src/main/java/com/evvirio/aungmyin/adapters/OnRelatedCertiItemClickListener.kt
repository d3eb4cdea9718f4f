/*
 * Single-method callback that receives the RelatedCertiCourse an item click concerns.
 */
package com.evvirio.aungmyin.adapters

import com.evvirio.aungmyin.viewobjects.RelatedCertiCourse

interface OnRelatedCertiItemClickListener {
    fun onItemClickedListener(freeCourse: RelatedCertiCourse)
}
