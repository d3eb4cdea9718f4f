/*
 * Submits the certificate quiz answers saved in Pref and sends the user onward according to the
 * server's verdict. On start, the course id, name and question count are read from the intent, and
 * the screen shows how many answers are saved out of the total. The submit button turns the saved
 * QnaResult list into a JSON body and posts it with a bearer token while a loading dialog is
 * shown. On success the saved answers are cleared. A returned certificate opens
 * CertificateDetailActivity; otherwise the result text appears in a dialog that returns to
 * MainActivity. A status of 500 shows a toast, and other error bodies go to checkTokenExpired.
 */
package com.evvirio.aungmyin.ui.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.utils.showLoadingDialog
import com.evvirio.aungmyin.viewobjects.QnaResult
import com.evvirio.aungmyin.viewobjects.QuizResult

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CertificateQuizResultActivity : AppCompatActivity() {

    /**
     * Used as a prefix in the error log below.
     */
    val TAG = CertificateQuizResultActivity::class.java.simpleName
    private lateinit var btnQuizSubmit: Button
    private lateinit var tvQuizCount: TextView
    private lateinit var tvQuizCourseName: TextView
    private lateinit var tvQuizDescription: TextView
    /**
     * Stays 0 when the intent has no course_id; it is sent in the request body and forwarded as
     * certificate_id.
     */
    var courseId = 0
    private var questionCount = 0
    private var courseName = ""
    private var userToken = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certificate_quiz_result)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        initializeComponents()
    }

    private fun initializeComponents() {
        supportActionBar?.title = "Certificate Quiz"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        tvQuizCourseName = findViewById(R.id.tv_quiz_courseName)
        tvQuizDescription = findViewById(R.id.tv_quiz_description)
        tvQuizCount = findViewById(R.id.tv_quiz_answer_count)
        btnQuizSubmit = findViewById(R.id.btn_quiz_submit)

        //get the course and question count from previous screen
        if (intent.extras != null) {
            // Each extra is read only if present, so a missing one keeps its default value of 0 or
            // an empty name.
            if (intent.hasExtra("course_id"))
                this@CertificateQuizResultActivity.courseId = intent.getIntExtra("course_id", 0)
            if (intent.hasExtra("course_name")) {
                this@CertificateQuizResultActivity.courseName =
                    intent.getStringExtra("course_name")
                supportActionBar?.title = this@CertificateQuizResultActivity.courseName
                tvQuizCourseName.text = this@CertificateQuizResultActivity.courseName
            }
            if (intent.hasExtra("question_count"))
                this@CertificateQuizResultActivity.questionCount = intent.getIntExtra("question_count", 0)
        }

        val pref = Pref(this@CertificateQuizResultActivity)
        userToken = pref.getToken()
        tvQuizDescription.text = "Certificate Quiz"

        // Shows the count of saved answers over the question count; for example, 3 saved answers
        // for 10 questions shows "3/10". With nothing saved, the layout's default text remains.
        if (Pref(this@CertificateQuizResultActivity).getQnaResult() != null)
            tvQuizCount.text = Pref(this@CertificateQuizResultActivity).getQnaResult()!!.size.toString() +
                    "/" + questionCount.toString()

        btnQuizSubmit.text = "Submit"

        btnQuizSubmit.setOnClickListener {
            //send to server
            val userQuizResult = Pref(this@CertificateQuizResultActivity).getQnaResult()
            // Only a null saved result blocks submission; an empty list is still posted.
            if (userQuizResult == null) {
                Toast.makeText(
                    this@CertificateQuizResultActivity,
                    "Please choose at least one answer.",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                val requestBody = getUserQuizResult(userQuizResult)
                val dialog = showLoadingDialog(
                    this@CertificateQuizResultActivity,
                    "Loading"
                )
                // The dialog is handed on so the network callbacks can dismiss it.
                sendQuizResultIntoServer(requestBody, dialog)
            }
        }

    }

    /**
     * Builds the body as
     * {"certificate_course_id":"<id>","data":[{"question_id":q,"answer_id":[...]}]}. For example,
     * course 4 with question 5 answered by 2 and 7 gives "certificate_course_id":"4" and data
     * [{"question_id":5,"answer_id":[2,7]}], sent as UTF-8 JSON.
     */
    private fun getUserQuizResult(resultList: List<QnaResult>): RequestBody {
        val jsonParams = JSONObject()
        //response  is array
        val jResultArray = JSONArray()
        for (i in 0 until resultList.size) {
            val qnaObject = JSONObject()
            // answers is array in Array
            val answerArray = JSONArray()
            for (j in 0 until resultList[i].answers.size)
                answerArray.put(resultList[i].answers[j])
            qnaObject.put("question_id", resultList[i].questionId)
            qnaObject.put("answer_id", answerArray)
            jResultArray.put(qnaObject)
        }

        // The course id is sent as a string, not as a number.
        jsonParams.put("certificate_course_id", courseId.toString())
        jsonParams.put("data", jResultArray)
        return RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonParams.toString()
        )
    }

    private fun sendQuizResultIntoServer(body: RequestBody, dialog: AlertDialog) {

        // The call runs asynchronously; Retrofit on Android delivers the callbacks on the main
        // thread, so they can touch views and dialogs.
        ELearningApi.create(this)
            .sendCertificateQuizResult("Bearer " + userToken, body)
            .enqueue(object : Callback<QuizResult> {
                // On a network or parsing failure, the dialog is closed and error handling is left
                // to loadApiResponseFail.
                override fun onFailure(call: Call<QuizResult>, t: Throwable) {
                    dialog.dismiss()
                    loadApiResponseFail(this@CertificateQuizResultActivity, t)
                }

                override fun onResponse(
                    call: Call<QuizResult>,
                    response: Response<QuizResult>
                ) {
                    if (response.isSuccessful) {
                        // A successful response's body is asserted non-null. The saved answers are
                        // cleared before branching, so either outcome starts the next attempt
                        // empty.
                        val result = response.body()!!
                        Pref(this@CertificateQuizResultActivity).clearQnaResult()

                        if (result.certificate != null) {
                            if (dialog.isShowing) dialog.dismiss()

                            // The stored flag is asserted non-null, cleared if it is already true,
                            // then set to true, so it always ends up true here.
                            val isViewResult =
                                Pref(this@CertificateQuizResultActivity).getIsViewResult()!!
                            if (isViewResult)
                                Pref(this@CertificateQuizResultActivity).clearIsViewResult()
                            Pref(this@CertificateQuizResultActivity).setIsViewResult(true)

                            val intent = Intent(
                                this@CertificateQuizResultActivity,
                                CertificateDetailActivity::class.java
                            )
                            // The detail screen receives the certificate URL, the course id under
                            // certificate_id, and the result text.
                            intent.putExtra("certificate_url", result.certificate)
                            intent.putExtra("certificate_id", this@CertificateQuizResultActivity.courseId)
                            intent.putExtra("result", result.result)
                            startActivity(intent)
                            // Finishing keeps this screen out of the back stack, so going back
                            // from the detail screen does not return here.
                            finish()

                        } else {
                            // Newlines become <br> and the whole text is wrapped in bold; for
                            // example, "Score 4\nFailed" becomes "<b>Score 4<br>Failed</b>". API
                            // 24 and later use compact mode, and older versions use the
                            // one-argument call.
                            val processedResult =
                                "<b>" + result.result.toString().replace("\n", "<br>") + "</b>"
                            val formattedText: Spanned =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Html.fromHtml(
                                        processedResult,
                                        Html.FROM_HTML_MODE_COMPACT
                                    )
                                } else {
                                    Html.fromHtml(processedResult)
                                }

                            // The dialog cannot be cancelled, so the Ok button is the only way to
                            // leave it.
                            AlertDialog.Builder(this@CertificateQuizResultActivity)
                                .setCancelable(false)
                                .setMessage(formattedText)
                                .setPositiveButton(
                                    "Ok",
                                    object : DialogInterface.OnClickListener {
                                        override fun onClick(di: DialogInterface, i: Int) {
                                            // finishAffinity closes every activity in this task,
                                            // and then MainActivity is started as a fresh entry.
                                            Pref(this@CertificateQuizResultActivity).clearQnaResult()
                                            finishAffinity()
                                            startActivity(
                                                Intent(
                                                    this@CertificateQuizResultActivity,
                                                    MainActivity::class.java
                                                )
                                            )
                                        }
                                    }).show()
                        }

                    } else if (response.raw().code() == 500) {
                        // A 500 response is logged and a short message is shown to the user.
                        dialog.dismiss()
                        // Only the tag and a fixed message are logged; the response body is not
                        // read.
                        DebuggingLog.logError("${TAG}Server response::failed")
                        Toast.makeText(
                            this@CertificateQuizResultActivity,
                            "Server error. Please try again.",
                            Toast.LENGTH_LONG
                        ).show()

                    } else if (response.errorBody() != null) {
                        // Other failures read the error body once, since it can only be consumed
                        // once, and pass it with the status code to checkTokenExpired.
                        dialog.dismiss()
                        val error = response.errorBody()!!
                        val errorServerResponse = error.string()
                        //check token expired or not
                        checkTokenExpired(
                            this@CertificateQuizResultActivity,
                            errorServerResponse, response.code()
                        )
                    }
                }
            })
    }

    /**
     * The toolbar up arrow acts like the back button, and the event still reaches the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
