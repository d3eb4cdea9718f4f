/*
 * Renders a course detail screen as a list of sections, each with a heading and its own nested
 * RecyclerView. Each Item's subtype picks the heading text through MmUtils. The item, courseId and
 * activity then go to a new CourseDetailViewHolder.ItemAdapter, which fills the nested list. The
 * context field is set in onCreateViewHolder and read in onBindViewHolder, so binding relies on
 * onCreateViewHolder having run first.
 */
package com.evvirio.aungmyin.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.CourseTextItem
import com.evvirio.aungmyin.utils.Item
import com.evvirio.aungmyin.utils.LectureItem
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.TrainerItem
import com.evvirio.aungmyin.viewholders.CourseDetailViewHolder

import java.util.ArrayList

class CoursesDetailAdapter(val activity: Activity, val data: List<Item>, val courseId: Int) :
        RecyclerView.Adapter<CourseDetailViewHolder>() {

    /**
     * All three view types inflate the same layout, so these values only separate the recycling
     * pools.
     */
    companion object {
        const val HEADER = 0
        const val MIDDLE = 120
        const val FOOTER = 230
    }

    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseDetailViewHolder {
        context = parent.context
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.course_detail_item_view, parent, false)
        return CourseDetailViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: CourseDetailViewHolder, position: Int) {

        val item = data[position]
        // getItemViewType's when has no else branch, so these three cases cover every Item
        // subtype.
        when(item){
            is CourseTextItem -> {
                // An empty title hides the heading entirely.
                if(item.title == ""){
                    holder.title.visibility = View.GONE
                }else{
                    holder.title.visibility = View.VISIBLE
                    // Only the titles "About Course" and "Objective" set the heading text in this
                    // branch.
                    if(item.title == "About Course")
                    holder.title.text = MmUtils(context).convert("သင်ရိုးညွှန်းတမ်း အကြောင်း", item.title)

                    if(item.title == "Objective")
                    holder.title.text = MmUtils(context).convert("ရည်ရွယ်ချက်", item.title)
                }

            }
            is TrainerItem -> {
                holder.title.text = MmUtils(context).convert("ဆရာ/ဆရာမများ", item.title)
            }
            is LectureItem -> {
                holder.title.text = MmUtils(context).convert("သင်ခန်းစာ ပို့ချချက်များ", item.title)
            }
        }
        // Each bind builds a new LinearLayoutManager and ItemAdapter, starting from an empty
        // ArrayList, so the nested list is rebuilt every time its row is bound.
        holder.recycler.run {
            layoutManager = LinearLayoutManager(holder.itemView.context)
            hasFixedSize()
            adapter = CourseDetailViewHolder.ItemAdapter(item, ArrayList(), courseId, activity)
        }

    }


    override fun getItemViewType(position: Int): Int {
        return when (data[position]) {
            is CourseTextItem -> {
                HEADER
            }
            is TrainerItem -> {
                MIDDLE
            }
            is LectureItem -> {
                FOOTER
            }
        }
    }
}
