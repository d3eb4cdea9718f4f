/*
 * Loads a course's questions over Retrofit and shows them one page at a time in a ViewPager whose
 * swiping is blocked, so pages change only through the Prev and Next text buttons. Each button
 * click moves the pager and then re-derives both buttons' enabled state and colour, and the
 * "Questions : n/total" counter, from the new position. Progress is kept in Pref as an answer
 * page, one past the furthest answered question. The question fragments write it through a
 * callback, and it is cleared on back. Next on the answered last question opens the result screen.
 * On returning, a Pref flag makes this activity finish.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.QNAAdapter
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.ui.fragments.QNAFragment
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewobjects.QnA
import com.evvirio.aungmyin.viewobjects.QnAList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuestionNAnswerActivity : AppCompatActivity() {
    internal lateinit var viewPager : ViewPager
    private lateinit var btnPrev : TextView
    internal lateinit var btnNext : TextView
    internal lateinit var tvCurrentPage : TextView
    private lateinit var btnResult : Button
    private lateinit var dividerView : View
    private lateinit var pbQuiz: ProgressBar
    lateinit var qnaList: List<QnA>
    /**
     * Stays 0 when the intent carries no "course_id" extra, and is passed as-is to the question
     * request.
     */
    internal var courseId: Int = 0
    internal var courseName: String = ""
    private var userToken: String? = ""

    /**
     * initializeComponents must run first, because it binds the views and reads courseId from the
     * intent, and both are used by the request and its callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_nanswer)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))


        initializeComponents()
        insertDataIntoViewPager()


    }

    /**
     * Fetches the question list asynchronously. On success it builds the pager adapter and reveals
     * the navigation. The callback that enables Next when an answer is chosen is created here and
     * handed to the adapter for its fragments.
     */
    private fun insertDataIntoViewPager(){
        val pref = Pref(this)
        val token = pref.token
        val apiInterface = ELearningApi.create(this)
        // The token read from Pref is sent with a "Bearer " prefix in the authorization argument.
        val call = apiInterface.getQnAList(courseId, "Bearer " + token)
        call.enqueue(object : Callback<QnAList> {
            override fun onFailure(call: Call<QnAList>, t: Throwable) {
                this@QuestionNAnswerActivity.loadApiResponseFail(t)
            }

            override fun onResponse(call: Call<QnAList>, response: Response<QnAList>) {
                if (response.isSuccessful) {
                    // A successful response whose body or data is null throws here, inside the
                    // main-thread callback.
                    qnaList = response.body()?.data ?: throw NullPointerException()
                    viewPager.adapter = QNAAdapter(this@QuestionNAnswerActivity,
                                courseId,
                            courseName,
                            supportFragmentManager,
                                qnaList,
                            object : QNAFragment.ChooseInterface {
                                // Fragments report whether the question at position now has an
                                // answer. Only the pager's current item is used to track progress.
                                override fun answerChoose(isChoosed: Boolean, position: Int) {
                                    if (isChoosed) {
                                        btnNext.isEnabled = true
                                        btnNext.setTextColor(
                                                ContextCompat.getColor(
                                                        this@QuestionNAnswerActivity,
                                                        R.color.certificate_category_title
                                                )
                                        )

                                        //save next question number if answer choose
                                        val answerPage = Pref(this@QuestionNAnswerActivity).getAnswerPage()
                                        // The stored page only grows. With 5 stored, answering
                                        // item 2 (page 3) leaves 5. With 2 stored, answering item
                                        // 2 writes 3.
                                        if (answerPage == null) {
                                            Pref(this@QuestionNAnswerActivity).setAnswerPage(viewPager.currentItem + 1)
                                        } else if (answerPage < viewPager.currentItem + 1) {
                                            Pref(this@QuestionNAnswerActivity).setAnswerPage(viewPager.currentItem + 1)
                                        }


                                    } else {
                                        btnNext.isEnabled = false
                                        btnNext.setTextColor(
                                                ContextCompat.getColor(
                                                        this@QuestionNAnswerActivity,
                                                        R.color.divider_color
                                                )
                                        )
                                    }
                                }

                            }
                    )

                    // The Next click handler parses this exact "Questions : n/total" text back
                    // into n, so changing the format breaks Next.
                    tvCurrentPage.text = "Questions : " + (viewPager.currentItem + 1) + "/" + qnaList.size
                    uiShow()
                } else if (response.raw().code() == 500) {
                    Log.d("Server response ", "internal server")
                    this@QuestionNAnswerActivity.loadApiResponseFail(Throwable("internal server"))
                } else if (response.raw().code() == 404) {
                    findViewById<ConstraintLayout>(R.id.cl_quiz).visibility = View.GONE
                } else if (response.errorBody() != null) {
                    val responseBody = response.errorBody()!!.string()
                    this@QuestionNAnswerActivity.checkTokenExpired(responseBody, response.code())
                }
            }
        })
    }


    /**
     * Binds views, reads the intent extras, sets the initial disabled button state and installs
     * the navigation listeners. No adapter is set yet, so the listeners rely on qnaList being
     * loaded before they fire.
     */
    private fun initializeComponents(){
        supportActionBar?.title = "Certificate Course"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        viewPager = findViewById(R.id.vp_qna)
        btnPrev = findViewById(R.id.btn_prev)
        btnNext = findViewById(R.id.btn_next)
        tvCurrentPage = findViewById(R.id.tv_current_page)
        btnResult = findViewById(R.id.btn_checkResult)
        dividerView = findViewById(R.id.divider_one)
        pbQuiz = findViewById(R.id.pb_quiz)

        val pref = Pref(this)
        userToken = pref.token
        // Results from an earlier attempt are removed before any question is shown.
        Pref(this).clearQnaResult()

        val intent = intent
        if (intent.extras != null) {
            if(getIntent().hasExtra("course_id")) {
                courseId = getIntent().getIntExtra("course_id", 0)
            }

            if(getIntent().hasExtra("course_name")){
                courseName = getIntent().getStringExtra("course_name")
                supportActionBar?.title = courseName
            }
        }

        Pref(this).qnaResult
        // With no adapter yet the current item is 0, so both buttons start disabled until an
        // answer is chosen.
        if (viewPager.currentItem == 0){
            btnPrev.isEnabled = false
            btnPrev.setTextColor(ContextCompat.getColor(this, R.color.divider_color))
            btnNext.isEnabled = false
            btnNext.setTextColor(ContextCompat.getColor(this, R.color.divider_color))
        }

        // The navigation stays hidden behind the progress bar until the response arrives and
        // uiShow runs.
        uiHide()


        btnNext.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // This recovers the 1-based page number from the counter. For example, "Questions
                // : 3/10" split on ":" gives " 3/10", split on "/" gives " 3", and trimming gives
                // 3.
                val result = tvCurrentPage.text
                val resultCheck = result.split(":")
                val endResult = resultCheck[1]
                val checkIt = endResult.split("/")
                val total = checkIt[0]
                val numberQ = total.trim().toInt()

                // This fires only on the last page with Next enabled, which there means the last
                // question was answered. It opens the result screen with the course id, name and
                // question count. The pager still advances below.
                if (qnaList.size == numberQ && btnNext.isEnabled) {
                    val intent = Intent(this@QuestionNAnswerActivity, CertificateQuizResultActivity::class.java)
                    intent.putExtra("course_id",courseId)
                    intent.putExtra("course_name", courseName)
                    intent.putExtra("question_count", qnaList.size)
                    startActivity(intent)
                }

                viewPager.setCurrentItem(viewPager.currentItem + 1, true)
                tvCurrentPage.text = "Questions : " + (viewPager.currentItem + 1) + "/" + qnaList.size
                // After moving forward, the last page turns Prev on and Next off until its
                // question is answered. A middle page turns Prev on and may re-enable Next from
                // the stored answer page.
                if (viewPager.currentItem == qnaList.size.minus(1)){
                    btnPrev.isEnabled = true
                    btnPrev.setTextColor(ContextCompat.getColor(this@QuestionNAnswerActivity, R.color.certificate_category_title))
                    btnNext.isEnabled = false
                    btnNext.setTextColor(ContextCompat.getColor(this@QuestionNAnswerActivity, R.color.divider_color))
                }
                else if (viewPager.currentItem == 0){
                    btnPrev.isEnabled = false
                    btnPrev.setTextColor(ContextCompat.getColor(this@QuestionNAnswerActivity, R.color.divider_color))
                }
                else {
                    btnPrev.isEnabled = true
                    btnPrev.setTextColor(ContextCompat.getColor(this@QuestionNAnswerActivity, R.color.certificate_category_title))

                    //check user choose answer to next question
                    val pref = Pref(this@QuestionNAnswerActivity)
                    val next = pref.getAnswerPage()
                    if (next != null){
                        // The stored page is one past the furthest answered item. Next is
                        // re-enabled when the new current question is answered, that is lies before it.
                        // For example, with 4 stored, item 3 gives 4 <= 4, so Next is enabled.
                        if (viewPager.currentItem + 1 <= next){
                            btnNext.isEnabled = true
                            btnNext.setTextColor(ContextCompat.getColor(this@QuestionNAnswerActivity, R.color.certificate_category_title))
                        }
                    }

                }
            }
        })

        // Moving back lands on questions before the furthest one reached. The first page and
        // middle pages therefore turn Next on. The first page turns Prev off, and the other pages
        // turn Prev on.
        btnPrev.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                viewPager.setCurrentItem(viewPager.currentItem - 1, true)
                tvCurrentPage.text = "Questions : " + (viewPager.currentItem + 1) + "/" + qnaList.size
                if (viewPager.currentItem == 0){
                    btnPrev.isEnabled = false
                    btnPrev.setTextColor(ContextCompat.getColor(this@QuestionNAnswerActivity, R.color.divider_color))
                    btnNext.isEnabled = true
                    btnNext.setTextColor(ContextCompat.getColor(this@QuestionNAnswerActivity, R.color.certificate_category_title))
                }
                else if (viewPager.currentItem == qnaList.size.minus(1)){
                    btnNext.isEnabled = false
                    btnNext.setTextColor(ContextCompat.getColor(this@QuestionNAnswerActivity, R.color.divider_color))
                    btnPrev.isEnabled = true
                    btnPrev.setTextColor(ContextCompat.getColor(this@QuestionNAnswerActivity, R.color.certificate_category_title))
                }
                else {
                    btnNext.isEnabled = true
                    btnNext.setTextColor(ContextCompat.getColor(this@QuestionNAnswerActivity, R.color.certificate_category_title))
                    btnPrev.isEnabled = true
                    btnPrev.setTextColor(ContextCompat.getColor(this@QuestionNAnswerActivity, R.color.certificate_category_title))
                }
            }
        })

        // Returning true consumes every touch, so the user cannot swipe. Only the setCurrentItem
        // calls in the button handlers change the page.
        viewPager.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                //disable swipe
                Log.d("SwiptEvent::", event.toString())
                return true
            }
        })

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
                // This refreshes the counter whenever the scroll state changes, so it matches the
                // page after the animated setCurrentItem.
                tvCurrentPage.text = "Questions : " + (viewPager.currentItem + 1) + "/" + qnaList.size
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                Log.d("Page is ", "scrolled.")
            }

            override fun onPageSelected(position: Int) {
                Log.d("Page is ", "selected.")
            }

        })

        btnResult.setOnClickListener { }
    }

    /**
     * This shows only the progress bar while loading. uiShow reverses it once the questions are
     * bound.
     */
    private fun uiHide(){
        pbQuiz.visibility = View.VISIBLE
        btnNext.visibility = View.GONE
        btnPrev.visibility = View.GONE
        tvCurrentPage.visibility = View.GONE
        dividerView.visibility = View.GONE
    }

    internal fun uiShow(){
        pbQuiz.visibility = View.GONE
        btnNext.visibility = View.VISIBLE
        btnPrev.visibility = View.VISIBLE
        tvCurrentPage.visibility = View.VISIBLE
        dividerView.visibility = View.VISIBLE
    }

    /**
     * The toolbar up arrow is routed through onBackPressed, so the stored answer page is cleared
     * the same way as with the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home ->{
                this.onBackPressed()
                Pref(this).clearAnswerPage()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clearing the answer page means the next visit starts with no recorded progress.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Pref(this).clearAnswerPage()
    }

    /**
     * When the result screen has set the isViewResult flag, this activity finishes on return, with
     * no transition animation, and resets the flag. The !! throws if Pref yields null.
     */
    override fun onResume() {
        super.onResume()

        if (Pref(this).isViewResult!!){
            finish()
            overridePendingTransition(0,0)
            Pref(this).clearIsViewResult()
        }
    }
}
