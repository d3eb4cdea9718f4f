// Stand-in for the comquas utility library's MyRecyclerViewRowClickListener (a private SDK, not served here).
// Callers implement onRowClicked(position), and one builds it from a three-argument lambda
// (v, parentPosition, typeName): the function of the same name below makes that form.
package comm.comquas.docagov.uty.itf

import android.view.View

interface MyRecyclerViewRowClickListener {
    fun onRowClicked(position: Int)
}

/** A listener whose row click at position calls listener(null, position, null). */
fun MyRecyclerViewRowClickListener(
    listener: (v: View?, parentPosition: Int, typeName: String?) -> Unit
): MyRecyclerViewRowClickListener = object : MyRecyclerViewRowClickListener {
    override fun onRowClicked(position: Int) = listener(null, position, null)
}
