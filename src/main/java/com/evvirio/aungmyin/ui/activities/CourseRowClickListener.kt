/*
 * Implements the row-click interface with a handler that ignores every position.
 */
package com.evvirio.aungmyin.ui.activities

import comm.comquas.docagov.uty.itf.MyRecyclerViewRowClickListener

class CourseRowClickListener : MyRecyclerViewRowClickListener {
    override fun onRowClicked(position: Int) {
    }
}
