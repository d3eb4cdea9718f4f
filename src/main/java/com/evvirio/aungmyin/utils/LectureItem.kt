/*
 * A titled group of lectures whose size defaults to the lecture count but can be set separately.
 */
package com.evvirio.aungmyin.utils

import com.evvirio.aungmyin.viewobjects.Lecture

data class LectureItem(
        val title: String,
        val list: List<Lecture>,
        override val size: Int = list.size
) : Item()
