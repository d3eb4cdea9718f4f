/*
 * Callback for a click on a ProfileFunction entry, given together with its list position.
 */
package com.evvirio.aungmyin.utils

import com.evvirio.aungmyin.viewobjects.ProfileFunction

interface OnItemClick {
    fun onItemClicklistener(func:ProfileFunction, position: Int)
}
