/*
 * Implements MyRecyclerViewRowClickListener with an onRowClicked that takes no action for any
 * position.
 */
package com.evvirio.aungmyin.ui.activities

import comm.comquas.docagov.uty.itf.MyRecyclerViewRowClickListener

internal class RecyclerRowClickListener : MyRecyclerViewRowClickListener {
    override fun onRowClicked(position: Int) {
    }

}
