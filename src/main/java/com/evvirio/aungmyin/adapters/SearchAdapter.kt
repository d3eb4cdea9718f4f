/*
 * Lists search results that callers append to or clear, and binds each SearchCourse to a row
 * showing its image, title and first trainer. setCourse adds to the current list instead of
 * replacing it, so a fresh search needs clear first or the old results stay. Both mutators call
 * notifyDataSetChanged, which redraws every row. A tap builds a Course holding only an id and a
 * name, and opens one of two detail screens depending on the course type.
 */
package com.evvirio.aungmyin.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.activities.CertificateCourseDetailActivity
import com.evvirio.aungmyin.ui.activities.CourseDetailActivity
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.Course
import com.evvirio.aungmyin.viewobjects.SearchCourse

class SearchAdapter : RecyclerView.Adapter<SearchAdapter.SVH>() {

    /**
     * This list is public and mutable, but changes made from outside skip the notify calls, so
     * only setCourse and clear keep the rows in step with it.
     */
    var list = ArrayList<SearchCourse>()

    fun setCourse(list:List<SearchCourse>) {
        // Calling setCourse with 3 items while the list holds 5 leaves 8 rows.
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() {
        list.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.course_item_in_category_layout, parent,false)
        return SVH(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: SVH, position: Int) {
        holder.onBind(list[position])
    }

    inner class SVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The !! makes a missing view id fail when the holder is created rather than later, at
         * bind time.
         */
        private val ivCourseImage = itemView.findViewById<ImageView>(R.id.iv_itemImage)!!
        private val tvCoureseTitle = itemView.findViewById<TextView>(R.id.tv_title)!!
        private val tvTrainer = itemView.findViewById<TextView>(R.id.tv_trainer_byCategory)!!
        private val imgFav = itemView.findViewById<ImageButton>(R.id.iv_course_fav)!!
        private val levelTv = itemView.findViewById<TextView>(R.id.tv_level)!!

        fun onBind(item: SearchCourse) {
            val image = item.image

            GlideApp.with(itemView)
                .asBitmap()
                .centerCrop()
                .load(image)
                .into(ivCourseImage)

            // trainer must be non-null. An empty trainer list sets blank text, so a recycled row
            // never keeps the previous course's trainer.
            val trainers = item.trainer!!
            if (trainers.isNotEmpty()) {
                // Only the first trainer is shown, and that trainer's name must be non-null.
                tvTrainer.text = MmUtils(itemView.context).convert(trainers[0].name_mm, trainers[0].name!!)
            } else {
                tvTrainer.text = ""
            }

            // These two views are hidden on every bind, so search rows never show a favourite
            // button or a level.
            imgFav.visibility = View.GONE
            levelTv.visibility = View.GONE

            tvCoureseTitle.text = MmUtils(itemView.context).convert(item.nameMm, item.name!!)

            // The listener captures this bind's item and is replaced on each rebind, so a recycled
            // row opens the course it currently shows.
            itemView.setOnClickListener {
                // Only id and name are copied, and the tap throws if either of them is null.
                val c = Course()
                c.id = item.id!!
                c.name = item.name!!
                // type 2 marks a certificate course
                val intent = when(item.type) {
                    2 -> Intent(itemView.context, CertificateCourseDetailActivity::class.java)
                    else -> Intent(itemView.context, CourseDetailActivity::class.java)
                }
                // putExtra accepts Course here only because it is Serializable or Parcelable.
                intent.putExtra("course", c)
                itemView.context?.startActivity(intent)
            }
        }
    }
}
