/*
 * Callbacks for taps on parent and child rows of an expandable list, each passing the row's id and
 * text.
 */
package com.evvirio.aungmyin.utils

interface ExpandableRecyclerClickListener {
    fun onParentClicked(id: Int, text: String?)
    fun onChildClicked(id: Int, text: String?)
}
