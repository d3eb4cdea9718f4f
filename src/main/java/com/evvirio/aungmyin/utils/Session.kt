/*
 * Mutable holder for a user's id, token, provider, language and subscription fields, each of which
 * may be null.
 */
package com.evvirio.aungmyin.utils

data class Session(
    var userId: Int?,
    var token: String?,
    var provider: String?,
    var language: String?,
    var subscriptionStatus: Int?,
    var subscriptionEndData: String?
)
