/*
 * Feeds paged Certificate items into a RecyclerView: each row inflates certificate_item, is bound
 * by CertificateViewHolder, and certificateDiffCallback decides which rows changed when a new page
 * list arrives.
 */
package com.evvirio.aungmyin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.viewholders.CertificateViewHolder
import com.evvirio.aungmyin.viewobjects.Certificate

class CertificateAdapter : PagedListAdapter<Certificate, CertificateViewHolder>(certificateDiffCallback) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CertificateViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.certificate_item, parent, false)
        return CertificateViewHolder(view)
    }

    override fun onBindViewHolder(holder: CertificateViewHolder, position: Int) {
        // getItem can return null for a position whose page has not been loaded yet.
        val certificate = getItem(position)
        holder.bindData(certificate!!)
    }

}
