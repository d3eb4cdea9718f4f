/*
 * Robolectric tests of the certificate-course quiz, its result submission, the certificates list
 * and the certificate download. quiz marks a course bought for a fresh account and opens the quiz
 * screen. answer clicks a radio button on a ViewPager page, found by the pager's fragment tag.
 * submit opens the result screen and presses submit, which posts the answers Pref holds. Pref
 * state such as the saved answers and the view-result flag carries between screens, and the tests
 * set or check it around each step.
 */
package com.evvirio.aungmyin.ui.lists

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.TestBackend
import com.evvirio.aungmyin.ui.activities.*
import com.evvirio.aungmyin.ui.lists.ListsSupport.app
import com.evvirio.aungmyin.ui.lists.ListsSupport.open
import com.evvirio.aungmyin.ui.lists.ListsSupport.rows
import com.evvirio.aungmyin.ui.lists.ListsSupport.screen
import com.evvirio.aungmyin.ui.lists.ListsSupport.until
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.viewobjects.QnaResult
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class CertificateQuizTest {

    /** The quiz of a bought certificate course, as its Take Quiz button opens it. */
    private fun quiz(courseId: Int): QuestionNAnswerActivity {
        // A new account per call keeps earlier purchases and results out of the quiz.
        TestBackend.server.markBought(ListsSupport.newAccount(), courseId)
        val intent = Intent(app, QuestionNAnswerActivity::class.java).putExtra("course_id", courseId).putExtra("course_name", "Quiz")
        val quiz = open<QuestionNAnswerActivity>(intent)
        // Next becomes visible only once the questions have loaded.
        until { quiz.next().visibility == View.VISIBLE }
        return quiz
    }

    private fun QuestionNAnswerActivity.next() = findViewById<TextView>(R.id.btn_next)

    /**
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", and that tag
     * is how the page's view is found here.
     */
    private fun QuestionNAnswerActivity.answer(page: Int, button: Int) =
        supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_qna}:$page")!!.requireView()
            .findViewById<RadioButton>(button).performClick()

    /** The result screen submitting what Pref holds for [courseId]. */
    private fun submit(courseId: Int, intent: Intent = Intent(app, CertificateQuizResultActivity::class.java).putExtra("course_id", courseId)) =
        open<CertificateQuizResultActivity>(intent)
            .also { it.findViewById<View>(R.id.btn_quiz_submit).performClick() }

    @Test
    fun quizPagesThroughItsQuestionsAndAPassOpensTheCertificate() {
        val quiz = quiz(21)
        // Course 21 has three questions, and the label counts from 1.
        assertEquals("Questions : 1/3", quiz.findViewById<TextView>(R.id.tv_current_page).text.toString())
        for (page in 0..2) {
            // Next stays disabled until the current question is answered.
            assertFalse(quiz.next().isEnabled)
            quiz.answer(page, R.id.rb_ans_one)
            assertTrue(quiz.next().isEnabled)
            if (page < 2) quiz.next().performClick()
        }
        // Answering the last question has already started the result screen, with three questions.
        val toResult = shadowOf(quiz).nextStartedActivity
        assertEquals(3, toResult.getIntExtra("question_count", 0))
        quiz.next().performClick()
        // Pressing Next on the last page starts the result screen again, with the same count.
        assertEquals(3, shadowOf(quiz).nextStartedActivity.getIntExtra("question_count", 0))

        val result = submit(21, toResult)
        assertEquals("3/3", result.findViewById<TextView>(R.id.tv_quiz_answer_count).text.toString())
        until { result.isFinishing }
        val detail = shadowOf(result).nextStartedActivity
        assertEquals("CertificateDetailActivity", detail.screen())
        assertEquals(21, detail.getIntExtra("certificate_id", 0))
        // The certificate screen receives the score text built from the submission.
        assertEquals("Score: 10 / 10\nResult: Passed", detail.getStringExtra("result"))
        assertTrue(Pref(app).getIsViewResult()!!)
    }

    @Test
    fun quizKeepsOneAnswerPerQuestionAndAFailShowsTheScore() {
        // Stores an empty list so the next check shows that opening the quiz clears it.
        Pref(app).setQnaResult(listOf())
        val quiz = quiz(22)
        assertNull(Pref(app).getQnaResult())
        quiz.answer(0, R.id.rb_ans_one)
        // A second choice on the same question replaces the first, leaving answer 9 as the single
        // answer.
        quiz.answer(0, R.id.rb_ans_two)
        assertEquals(listOf(9), Pref(app).getQnaResult()!!.map { it.answers.single() })
        ListsSupport.backendDown {
            submit(22)
            until { ShadowToast.getTextOfLatestToast() == app.getString(R.string.http_error_txt) }
        }
        // A failed submission leaves the stored answers in place, so they can be sent again.
        assertEquals(listOf(9), Pref(app).getQnaResult()!!.map { it.answers.single() })

        val result = submit(22)
        until { ListsSupport.dialogMessage()?.endsWith("Result: Failed") == true }
        result.findViewById<View>(R.id.btn_quiz_submit).performClick()
        // A second submit after the result finds nothing left to send and asks for an answer.
        assertEquals("Please choose at least one answer.", ShadowToast.getTextOfLatestToast())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The dialog's positive button leads to MainActivity.
        until { shadowOf(result).peekNextStartedActivity()?.screen() == "MainActivity" }
        Pref(app).setIsViewResult(true)
        // With the view-result flag set, the quiz screen finishes at once and resets the flag.
        assertTrue(open<QuestionNAnswerActivity>().isFinishing)
        assertFalse(Pref(app).getIsViewResult()!!)
    }

    @Test
    fun certificatesListWhatWasPassedAndOpenOne() {
        TestBackend.server.markBought(ListsSupport.newAccount(), 22)
        // Question 4 with answer 8 and question 5 with answer 10 pass course 22, so the list shows
        // one certificate.
        Pref(app).setQnaResult(listOf(QnaResult(4, intArrayOf(8)), QnaResult(5, intArrayOf(10))))
        val result = submit(22)
        until { result.isFinishing }

        val list = open<CertificateListActivity>()
        val grid = list.findViewById<RecyclerView>(R.id.rv_certificate)
        until { grid.adapter!!.itemCount == 1 }
        grid.rows().single().performClick()
        val detail = shadowOf(list).nextStartedActivity
        assertEquals(22, detail.getIntExtra("certificate_id", 0))
        // The certificate image URL ends in the course id.
        assertTrue(detail.getStringExtra("certificate_url")!!.endsWith("_22.png"))
    }

    @Test
    fun certificateDownloadIsHandedToTheSystemDownloadManager() {
        ListsSupport.newAccount()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Points the certificate URL at the server's files path instead of its API path.
        val url = TestBackend.server.baseUrl.replace("/api/", "/files/cert/1_21.png")
        val intent = Intent(app, CertificateDetailActivity::class.java).putExtra("certificate_url", url)
            .putExtra("certificate_id", 21).putExtra("result", "Passed")
        val detail = open<CertificateDetailActivity>(intent)
        assertEquals("Passed", detail.findViewById<TextView>(R.id.tv_quiz_result).text.toString())
        val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
        // The system's part: the download it was handed completes.
        val system = thread {
            val end = System.currentTimeMillis() + 10000
            while (manager.requestCount == 0 && System.currentTimeMillis() < end) Thread.sleep(10)
            synchronized(ShadowDownloadManager::class.java) { shadowOf(manager.getRequest(0)).status = DownloadManager.STATUS_SUCCESSFUL }
        }
        detail.findViewById<View>(R.id.btn_download).performClick()
        // The request must be marked successful before the screen's completion check can report
        // success.
        system.join()
        val request = shadowOf(manager.getRequest(0))
        assertEquals(url, request.uri.toString())
        // The saved file is named from the user code and the certificate id, in
        // Download/CourseApp/Certificates.
        assertTrue(request.destination.path!!.endsWith("/Download/CourseApp/Certificates/certificate_${Pref(app).getUserCode()}_21.jpg"))
        // The success dialog appears only after the finished download is noticed, so the test
        // waits for it.
        until { ListsSupport.dialogMessage() != null }
        assertEquals("Successfully Downloaded!!", ListsSupport.dialogMessage())
    }
}
