/*
 * Declares a data class with one read-only boolean flag; equality and copies come from that flag.
 */
package com.evvirio.aungmyin.events

data class ErrorEvent(val isError: Boolean)
