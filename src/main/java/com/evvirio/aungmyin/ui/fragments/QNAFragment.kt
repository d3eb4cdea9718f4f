/*
 * Shows one quiz question with up to four radio-button answers, converting the text to Zawgyi when
 * MDetect reports the device does not render Unicode. newInstance packs the question, its page
 * position, the last page position and the course details into the fragment arguments. It also
 * stores the listener in a file-level variable shared by every instance. onCreate reads the
 * arguments back, and onCreateView fills the views and wires the radio group. Picking an answer
 * tells the listener the page is answered, saves the choice into Pref's result list in place of
 * any earlier one for that question, and on the last page opens the result activity.
 */
package com.evvirio.aungmyin.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.activities.CertificateQuizResultActivity
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.Rabbit
import com.evvirio.aungmyin.viewobjects.Answer
import com.evvirio.aungmyin.viewobjects.QnA
import com.evvirio.aungmyin.viewobjects.QnaResult

import me.myatminsoe.mdetect.MDetect

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
private const val ARG_QNA = "qna"
private const val ARG_CURRENT = "current"
private const val ARG_LAST_PAGE = "last_page"
private const val ARG_COURSE_ID = "course_id"
private const val ARG_COURSE_NAME = "course_name"
private const val ARG_LAST_ANSWERED_COUNT = "answered_count"

/**
 * Held at file level, so all QNAFragment instances report to the listener passed to the most
 * recent newInstance call.
 */
internal var chooseInterface: QNAFragment.ChooseInterface? = null

class QNAFragment : Fragment() {
    private var qNa: QnA? = null
    private var current: Int? = null
    private var lastPage: Int? = null
    private var courseId: Int? = null
    private var courseName: String? = null
    private var lastAnsweredCount: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Fields are read only when the bundle holds exactly five entries, as newInstance
            // builds it; otherwise qNa stays null and onCreateView skips the question block
            // entirely.
            if (it.size() == 5) {
                qNa = it.getSerializable(ARG_QNA) as QnA
                current = it.getInt(ARG_CURRENT)
                lastPage = it.getInt(ARG_LAST_PAGE)
                courseId = it.getInt(ARG_COURSE_ID)
                courseName = it.getString(ARG_COURSE_NAME)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_qna, container, false)
        val tvPoint = view.findViewById<TextView>(R.id.tv_point)
        val tvQuestion = view.findViewById<TextView>(R.id.tv_question)
        val rbgAnswer = view.findViewById<RadioGroup>(R.id.rbg_answer)
        val rbOne = view.findViewById<RadioButton>(R.id.rb_ans_one)
        val rbTwo = view.findViewById<RadioButton>(R.id.rb_ans_two)
        val rbThree = view.findViewById<RadioButton>(R.id.rb_ans_three)
        val rbFour = view.findViewById<RadioButton>(R.id.rb_ans_four)
        val lineThree = view.findViewById<View>(R.id.divider_3)
        val lineFour = view.findViewById<View>(R.id.divider_4)

        // Kept outside qNa?.let so the checked-change listener can map a radio button back to its
        // answer and that answer's id.
        var answerData: MutableList<Answer>? = null

        // Non-Unicode devices get the text converted to Zawgyi
        tvPoint.text = if (MDetect.isUnicode()) {
            "${qNa?.score} Point"
        } else {
            Rabbit.uni2zg("${qNa?.score} Point")
        }

        qNa?.let {
            tvQuestion.text = if (MDetect.isUnicode()) {
                "Q: ${it.questionText}"
            } else {
                "Q: ${Rabbit.uni2zg(it.questionText)}"
            }

            if (it.answer != null) {
                answerData = it.answer?.toMutableList()
                // Only indexes 0 to 3 have buttons, so answers past the fourth are never shown.
                // The third and fourth buttons and their dividers are made visible only here, when
                // that many answers exist.
                for (i in 0 until answerData!!.size) {

                    val answerText = if (MDetect.isUnicode()) {
                        answerData?.get(i)?.answerText
                    } else {
                        Rabbit.uni2zg(answerData?.get(i)?.answerText)
                    }

                    when (i) {
                        0 -> {
                            rbOne.text = answerText
                        }

                        1 -> {
                            rbTwo.text = answerText
                        }

                        2 -> {
                            lineThree.visibility = View.VISIBLE
                            rbThree.visibility = View.VISIBLE
                            rbThree.text = answerText
                        }

                        3 -> {
                            lineFour.visibility = View.VISIBLE
                            rbFour.visibility = View.VISIBLE
                            rbFour.text = answerText
                        }
                    }

                }

                // Each time the view is built, the listener first hears answerChoose(false, 0),
                // meaning nothing is chosen yet.
                if (chooseInterface != null) {
                    chooseInterface?.answerChoose(false, 0)
                }

            }

            // Re-marks a previously answered page. With answerPage 3 and current 3, the listener
            // gets answerChoose(true, 3). With answerPage 1 or null, nothing is reported.
            val lastAnsweredPage = Pref(context!!).answerPage
            if (lastAnsweredPage != null && lastAnsweredPage > 1) {
                current?.let { c ->
                    if (lastAnsweredPage == current && chooseInterface != null) {
                        chooseInterface?.answerChoose(true, c)
                    }
                }
            }

            // Turns the checked button into index 0 to 3 of answerData, tells the listener this
            // page is answered, and yields that answer's id. Any other id yields 0, which skips
            // saving.
            rbgAnswer.setOnCheckedChangeListener { radioGroup, i ->
                val answer_id: Int =
                    when (i) {
                        R.id.rb_ans_one -> {
                            val data = answerData!![0]
                            if (chooseInterface != null) {
                                chooseInterface?.answerChoose(true, current!!)
                            }
                            data.id!!
                        }
                        R.id.rb_ans_two -> {
                            val data = answerData!![1]
                            if (chooseInterface != null) {
                                chooseInterface?.answerChoose(true, current!!)
                            }
                            data.id!!
                        }
                        R.id.rb_ans_three -> {
                            val data = answerData!![2]
                            if (chooseInterface != null) {
                                chooseInterface?.answerChoose(true, current!!)
                            }
                            data.id!!
                        }
                        R.id.rb_ans_four -> {
                            val data = answerData!![3]
                            if (chooseInterface != null) {
                                chooseInterface?.answerChoose(true, current!!)
                            }
                            data.id!!
                        }

                        else -> 0

                    }

                // Reloads the saved results, drops the earlier entry for this question, appends a
                // QnaResult holding only the new answer id, and writes the whole list back.
                // Changing the choice therefore replaces the entry rather than adding a second
                // one.
                if (answer_id != 0) {
                    val answerList: MutableList<QnaResult> = mutableListOf()

                    if (Pref(view.context).qnaResult != null) {
                        Pref(view.context).qnaResult?.let { result ->
                            answerList.addAll(result)
                        }

                    }

                    if (answerList.size > 0) {
                        // Replace any earlier answer to this question
                        for (j in 0 until answerList.size) {
                            // The break right after remove matters: removing shrinks the list, so
                            // carrying on would index past the end.
                            if (answerList[j].questionId == qNa!!.questionId) {
                                answerList.remove(answerList[j])
                                break
                            }
                        }

                        // Both branches append and save the same way; the loop above only runs
                        // when saved results already exist.
                        val data = QnaResult(qNa?.questionId!!, intArrayOf(answer_id))
                        answerList.add(data)

                        Pref(view.context).qnaResult = answerList

                    } else {
                        val data = QnaResult(qNa?.questionId!!, intArrayOf(answer_id))
                        answerList.add(data)

                        Pref(view.context).qnaResult = answerList

                    }

                }

                // On the last page every checked change starts the result activity, so switching
                // answers there starts it again.
                if (lastPage == current) {
                    val intent = Intent(context!!, CertificateQuizResultActivity::class.java)
                    intent.putExtra("course_id", courseId)
                    intent.putExtra("course_name", courseName)
                    // The count is lastPage plus one, so page positions are counted from zero:
                    // with lastPage 9 the result screen receives 10.
                    intent.putExtra("question_count", lastPage?.plus(1))
                    startActivity(intent)
                }
            }

        }

        return view
    }

    /**
     * isChoosed says whether the page now has an answer, and position is the page's current value,
     * or 0 when no answer is chosen.
     */
    interface ChooseInterface {
        fun answerChoose(isChoosed: Boolean, position: Int)
    }

    companion object {
        /**
         * Creates a fragment for the given question and registers the
         * listener that is told when an answer is chosen.
         */
        fun newInstance(
            qna: QnA,
            current: Int,
            lastPage: Int,
            courseId: Int,
            courseName: String,
            chooseListener: ChooseInterface
        ): QNAFragment {
            val fragment = QNAFragment()
            // The listener is stored before the fragment is returned, so it is already set when
            // onCreateView runs for this fragment.
            chooseInterface = chooseListener
            val bundle = Bundle()
            // Exactly five entries are written here, which is the count onCreate checks before
            // reading them.
            bundle.putSerializable(ARG_QNA, qna)
            bundle.putInt(ARG_CURRENT, current)
            bundle.putInt(ARG_LAST_PAGE, lastPage)
            bundle.putInt(ARG_COURSE_ID, courseId)
            bundle.putString(ARG_COURSE_NAME, courseName)

            fragment.arguments = bundle
            return fragment
        }
    }
}
