/*
 * Holds a course name beside its name_mm variant, and both default to null.
 */
package com.evvirio.aungmyin.viewobjects

data class CourseText(
        var name: String? = null,
        var name_mm: String? = null)
