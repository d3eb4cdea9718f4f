package com.evvirio.aungmyin.expandable

/**
 * One FAQ row: the question is always shown, the answer only while the row is expanded.
 */
class ExpandModel(val question: String?, val answer: String)
