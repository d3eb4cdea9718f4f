/*
 * FAQ list adapter that builds each row in code as a vertical layout holding a bold question above
 * an answer. setData replaces the rows and clears the set of expanded positions. onBindViewHolder
 * shows an answer only when its position is in that set. A tap on a question toggles its position,
 * redraws that row and, when the row opens, scrolls it into view.
 */
package com.evvirio.aungmyin.expandable

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.utils.MmUtils

/**
 * Question/answer rows built in code; tapping a question shows or hides its answer. recyclerView
 * is the list this adapter fills, used to keep an opened row in view.
 */
class RecyclerViewAdapter(private val recyclerView: RecyclerView) :
    RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>() {

    private val list = ArrayList<ExpandModel>()
    /**
     * This holds positions, not items. setData clears it, so a position opened earlier does not
     * open a row in the new data.
     */
    private val expanded = HashSet<Int>()

    /**
     * Replaces the rows; all start collapsed.
     */
    fun setData(data: ArrayList<ExpandModel>) {
        list.clear()
        list.addAll(data)
        expanded.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        // 16dp converted to pixels. For example, a density of 2.0 gives 32px side padding and 16px
        // top and bottom padding.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val row = LinearLayout(context)
        row.orientation = LinearLayout.VERTICAL
        row.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        row.setPadding(padding, padding / 2, padding, padding / 2)
        val question = TextView(context)
        question.setTypeface(question.typeface, Typeface.BOLD)
        question.setPadding(0, padding / 2, 0, padding / 2)
        val answer = TextView(context)
        answer.setPadding(0, 0, 0, padding / 2)
        row.addView(question)
        row.addView(answer)
        return ViewHolder(row, question, answer)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        val mmUtils = MmUtils(holder.itemView.context)
        holder.question.text = mmUtils.convert(null, item.question ?: "")
        holder.answer.text = mmUtils.convert(null, item.answer)
        // The visibility is set on every bind, because a recycled holder keeps the previous row's
        // visibility.
        holder.answer.visibility = if (expanded.contains(position)) View.VISIBLE else View.GONE
        holder.question.setOnClickListener {
            // The position is read at tap time, because the row may have moved since it was bound.
            // NO_POSITION means the row is being removed or has not been laid out.
            val current = holder.adapterPosition
            if (current == RecyclerView.NO_POSITION) return@setOnClickListener
            // remove returns false for a closed row, so that row is opened and scrolled to; for an
            // open row the remove itself closes it.
            if (!expanded.remove(current)) {
                expanded.add(current)
                recyclerView.smoothScrollToPosition(current)
            }
            notifyItemChanged(current)
        }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View, val question: TextView, val answer: TextView) :
        RecyclerView.ViewHolder(itemView)
}
