/*
 * Groups course texts under a title; size defaults to the list length.
 */
package com.evvirio.aungmyin.utils

import com.evvirio.aungmyin.viewobjects.CourseText

data class CourseTextItem(
        val title: String,
        val list: List<CourseText>,
        override val size: Int = list.size
) : Item()
