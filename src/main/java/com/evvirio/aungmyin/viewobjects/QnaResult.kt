/*
 * Pairs a question id with an IntArray of answers and overrides equality so that results with
 * equal array contents match.
 */
package com.evvirio.aungmyin.viewobjects

import java.io.Serializable

data class QnaResult(
    var questionId:Int,
    var answers:IntArray
): Serializable {

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as QnaResult

        if (questionId != other.questionId) return false
        if (!answers.contentEquals(other.answers)) return false

        return true
    }

    override fun hashCode(): Int {
        // With id 2 and empty answers this gives 2*31+1 = 63.
        return questionId * 31 + answers.contentHashCode()
    }
}
