/*
 * ViewPager adapter with one QNAFragment page per QnA in the list. Each page gets its question,
 * its own index and the last index (size minus one), so five questions give pages 0 to 4, each
 * told 4. An empty list gives zero pages and no fragments.
 */
package com.evvirio.aungmyin.adapters

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.evvirio.aungmyin.ui.fragments.QNAFragment
import com.evvirio.aungmyin.viewobjects.QnA

class QNAAdapter(val context: Context,val courseId : Int, private val courseName : String
                 ,fm : FragmentManager,private val qnaList : List<QnA>,
                 private val chooseListener : QNAFragment.ChooseInterface) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {

        val qna = qnaList[position]
        return QNAFragment.newInstance(qna,position,qnaList.size - 1,courseId,courseName,chooseListener)
    }

    override fun getCount(): Int {
        return qnaList.size
    }

}
