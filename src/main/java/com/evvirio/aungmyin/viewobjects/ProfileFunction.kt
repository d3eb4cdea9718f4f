/*
 * Pairs an Int id with a function_name string and has no serialization annotations.
 */
package com.evvirio.aungmyin.viewobjects

data class ProfileFunction(
    val id: Int,
    val function_name: String
)
