/*
 * Shows a certificate image in a list and opens CertificateDetailActivity when it is tapped.
 */
package com.evvirio.aungmyin.viewholders

import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.activities.CertificateDetailActivity
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.viewobjects.Certificate

class CertificateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.iv_certificate)
   fun bindData(certificate: Certificate){

      GlideApp.with(itemView)
       .asBitmap()
       .centerCrop()
       .load(certificate.image)
       .into(imageView)

       // Only two values are sent as extras: the image URL as "certificate_url" and certiCourseId
       // as "certificate_id". The detail screen reads those keys rather than a whole Certificate.
       itemView.setOnClickListener {
           val intent = Intent(itemView.context, CertificateDetailActivity::class.java)
           intent.putExtra("certificate_url",certificate.image)
           intent.putExtra("certificate_id",certificate.certiCourseId)
           itemView.context.startActivity(intent)
       }
   }
}
