// Stand-in for the comquas utility library's MyAdapterOnLoadMoreListener (a private SDK, not served here).
package comm.comquas.docagov.uty.itf

interface MyAdapterOnLoadMoreListener {
    fun onLoadMore()
}
