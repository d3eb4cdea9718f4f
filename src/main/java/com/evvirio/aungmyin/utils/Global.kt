/*
 * Process-wide mutable fields for the current course, section and lecture ids and a certificate
 * flag; they start empty and false, aren't synchronized, and reset when the process restarts.
 */
package com.evvirio.aungmyin.utils

object Global {
    var courseId: String = ""
    var sectionId : String = ""
    var lectureId : String = ""
    var isCertificateCourse = false
}
