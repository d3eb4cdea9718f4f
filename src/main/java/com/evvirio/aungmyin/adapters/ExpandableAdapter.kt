/*
 * Shows a flat list of question (PARENT) and answer (CHILD) items, where a parent's toggle
 * collapses or expands the items that follow it. Collapsing cuts the run after the item up to the
 * next item of the same type, stores it in children and removes it from the list. Expanding
 * inserts the stored run back after the item and clears children, so null children means expanded.
 * Text is shown as stored under Unicode and is passed through Rabbit.uni2zg otherwise.
 */
package com.evvirio.aungmyin.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.utils.ExpandableRecyclerClickListener
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Rabbit

import me.myatminsoe.mdetect.MDetect

class ExpandableAdapter(
    private var myItemExpandable: MutableList<ExpandableItem>,
    private var myExpandableRecyclerClickListener: ExpandableRecyclerClickListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts at the initial item count and drops by one per bind. Once it reaches 0, each later
     * bind sets the item's children to null when none are stored, which marks that item as expanded.
     */
    var count: Int = -1

    /**
     * OPEN and CLOSE are toggle rotation angles in degrees, and PARENT and CHILD are the view
     * types returned by getItemViewType.
     */
    companion object {
        const val PARENT = 0
        const val CHILD = 1
        const val OPEN = 0f
        const val CLOSE = 180f
    }

    init {
        count = myItemExpandable.size
    }

    /**
     * As a data class, equality compares type, text, id and children, and indexOf and removeAll
     * rely on that equality to find items in the list.
     */
    data class ExpandableItem(
        val type: Int = PARENT,
        var text: String = "Default",
        var id: String = "0",
        var children: List<ExpandableItem>? = null
    )


    /**
     * Only PARENT and CHILD inflate a layout; any other type leaves view null, and the !! throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        var view: View? = null
        when (viewType) {
            PARENT -> {
                view = inflater.inflate(R.layout.faq_item, parent, false)
            }
            CHILD -> {
                view = inflater.inflate(R.layout.faq_ans_item, parent, false)
            }
        }
        return ItemHolder(view!!, myExpandableRecyclerClickListener, viewType)
    }

    override fun getItemCount(): Int {
        return myItemExpandable.size
    }

    override fun getItemViewType(position: Int): Int {
        return myItemExpandable[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as? ItemHolder
        // Holders are marked not recyclable, so RecyclerView does not put them in the recycled
        // pool for reuse at another position.
        holder.setIsRecyclable(false)
        val item = myItemExpandable[position]
        // An item that holds stored children is collapsed, so those children are removed from the
        // list here; no notify call follows this removal.
        if (item.children != null) {
            if (item.children!!.size > 0) {
                myItemExpandable.removeAll(item.children!!)
            }


        }
        if (count > 0) {
            count--
        } else if (item.children.isNullOrEmpty()) {
            item.children = null
        }

        Log.i("expand ", myItemExpandable.size.toString())
        itemHolder?.apply {
            ivItemToggle?.apply {

                setImageResource(R.drawable.expandable_toggle)
                // The listener captures this bind's item object and finds its current position
                // with indexOf at click time, so it still works after rows above it have been
                // inserted or removed.
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Position right after the ExpandableItem
                        val i = myItemExpandable.indexOf(item) + 1

                        // Children are currently in the list: collapse them
                        if (item.children == null) {
                            // The child block ends at the next item of the same type, or at the list end
                            val end = myItemExpandable.indexOf(myItemExpandable.filterIndexed { index: Int, it: ExpandableItem ->
                                index >= i && it.type == item.type
                            }.firstOrNull()).let { it ->
                                if (it == -1) myItemExpandable.size else it
                            }

                            // Example: with [Q1, A1, A2, Q2], tapping Q1 gives i = 1 and end = 3,
                            // so children become [A1, A2]; removing them leaves [Q1, Q2] and
                            // notifies the removal of 2 items at position 1.
                            item.children = myItemExpandable.slice(i until end)

                            val size = item.children!!.size
                            if (size > 0) {
                                myItemExpandable.removeAll(item.children!!)
                            }

                            view.animate().rotation(OPEN).start()
                            notifyItemRangeRemoved(i, size)


                        } else {
                            // Expanding reverses that: with [Q1, Q2] and stored [A1, A2], the
                            // children are inserted at 1, giving [Q1, A1, A2, Q2], and clearing
                            // children marks Q1 as expanded again.
                            item.children?.let { children ->
                                myItemExpandable.addAll(i, children)
                                view.animate().rotation(CLOSE).start()
                                notifyItemRangeInserted(i, children.size)
                                item.children = null
                            }
                        }
                    }
                })

            }

            // Both labels are built on every bind but are read only in the non-Unicode branch
            // below.
            val questionLabel =
                MmUtils(txtques?.context!!).convert(
                    "အမေး။",
                    "Questions"
                )
            val answerLabel =
                MmUtils(txtques?.context!!).convert(
                    "အဖြေ။",
                    "Answers"
                )
            if (MDetect.isUnicode()) {
                itemText!!.text = item.text

                txtques!!.text = txtques!!.text.toString()


            } else {
                itemText!!.text = Rabbit.uni2zg(item.text)

                if (item.type == PARENT) {
                    txtques!!.text = Rabbit.uni2zg(questionLabel)
                } else if (item.type == CHILD) {
                    txtques!!.text = Rabbit.uni2zg(answerLabel)

                }
            }
        }
    }

    inner class ItemHolder(
        v: View,
        myExpandableRecyclerClickListener: ExpandableRecyclerClickListener?,
        viewType: Int
    ) :
        RecyclerView.ViewHolder(v) {
        var itemText: TextView? = null
        var txtques: TextView? = null
        /**
         * findViewById returns null when the layout has no ivItemToggle, which is why binding
         * reaches the toggle with ?.
         */
        val ivItemToggle = v.findViewById<AppCompatImageView>(R.id.ivItemToggle)

        init {
            itemText = v.findViewById(R.id.itemText)
            txtques = v.findViewById(R.id.quest)
            itemView.performClick()
            // A tap reads adapterPosition at click time and passes the item's id parsed with
            // toInt, so id must be an integer string or this throws NumberFormatException.
            itemView.setOnClickListener {
                when (viewType) {
                    PARENT -> {
                        myExpandableRecyclerClickListener?.onParentClicked(
                            myItemExpandable[adapterPosition].id.toInt(),
                            myItemExpandable[adapterPosition].text
                        )

                    }
                    CHILD -> {
                        myExpandableRecyclerClickListener?.onChildClicked(
                            myItemExpandable[adapterPosition].id.toInt(),
                            myItemExpandable[adapterPosition].text
                        )

                    }
                }
            }
        }
    }
}
