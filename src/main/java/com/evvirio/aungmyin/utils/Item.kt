/*
 * Sealed base for list entries, each of which exposes a size.
 */
package com.evvirio.aungmyin.utils

sealed class Item {
    abstract val size: Int
}
