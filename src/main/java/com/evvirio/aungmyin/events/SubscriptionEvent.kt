/*
 * Declares a data class with one mutable boolean flag that is false unless a value is passed.
 */
package com.evvirio.aungmyin.events

data class SubscriptionEvent(var doSubscribe: Boolean=false)
