/*
 * Fetches a list of questions and answers from the server and shows it in an expandable list, with
 * a loading indicator and an error frame with a retry button. onCreate sets up the toolbar and
 * views, then enqueues getFaq. On success the callback fills faqRv through RecyclerViewAdapter; on
 * failure it swaps the progress bar for the error frame. The progress bar's visibility is the
 * shared state: a successful response hides it, and onFailure acts only while it is still shown.
 */
package com.evvirio.aungmyin.ui.activities

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.ExpandableAdapter
import com.evvirio.aungmyin.expandable.ExpandModel
import com.evvirio.aungmyin.expandable.RecyclerViewAdapter
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.viewobjects.Faqs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FaqActivity : AppCompatActivity() {

    /**
     * These lateinit views are assigned in onCreate before the request is enqueued, so the
     * Retrofit callbacks can use them.
     */
    private lateinit var loadingProgress: ProgressBar
    private lateinit var faqRv: RecyclerView
    private lateinit var retryBtn:AppCompatButton
    private lateinit var noConnectionTv:TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)

        this.let { setSupportActionBar(findViewById<Toolbar>(R.id.toolbar)) }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title comes from MmUtils.convert, given the escaped string and the English text, the
        // same pairing used for the no-connection and retry labels below.
        supportActionBar?.title = MmUtils(this).convert("\u1021\u1019\u1031\u1038\u1014\u103e\u1004\u1037\u103a\u1021\u1016\u103c\u1031\u1019\u103b\u102c\u1038","Questions and Answers")

        loadingProgress = findViewById(R.id.pb_faq)
        faqRv = findViewById(R.id.rv_faq)
        retryBtn = findViewById(R.id.btn_retry_faq)
        noConnectionTv = findViewById(R.id.error_tv)
        val noConnStr = MmUtils(applicationContext).convert(resources.getString(R.string.no_connection_str_mm),resources.getString(R.string.no_connection_str))
        noConnectionTv.text = noConnStr
        retryBtn.text = MmUtils(applicationContext).convert(resources.getString(R.string.retry_btn_str_mm),resources.getString(R.string.retry_btn_str))

        // Each FAQ adds two entries here in order: type 0 for the question and type 1 for the
        // answer, both keyed by the FAQ id string. For example, two FAQs give Q1, A1, Q2, A2.
        var faqData = ArrayList<ExpandableAdapter.ExpandableItem>()

        val api = ELearningApi.create(this)
        api.getFaq().enqueue(object : Callback<Faqs> {
            override fun onFailure(call: Call<Faqs>, t: Throwable) {
                // The error frame appears on any failure, but only while the progress bar is
                // still visible.
                if(loadingProgress.visibility == View.VISIBLE){
                    val errorFrame: RelativeLayout = findViewById(R.id.error_frame_faq)
                    errorFrame.visibility = View.VISIBLE
                    loadingProgress.visibility = View.GONE
                }
            }

            override fun onResponse(call: Call<Faqs>, response: Response<Faqs>) {
                // A new adapter is built for every response, but it is attached to faqRv only when
                // the status is successful and the body is non-null.
                val adapter = RecyclerViewAdapter(faqRv)

                if (response.isSuccessful){
                    val faqMessage = ArrayList<ExpandModel>()
                    // The progress bar is hidden as soon as the status is successful, so a null
                    // body leaves an empty list with no error frame.
                    loadingProgress.visibility = View.GONE
                    response.body()?.let { faqs ->
                        for (faq in faqs.data!!) {
                            // Eight spaces are appended to each answer before it goes into
                            // ExpandModel.
                            faqMessage.add( ExpandModel(faq.question, faq.answer+"        "))
                            faqData.add(ExpandableAdapter.ExpandableItem(0,faq.question.toString(),faq.id.toString()))
                            faqData.add(ExpandableAdapter.ExpandableItem(1,faq.answer.toString(),faq.id.toString()))
                        }
                        adapter.setData(faqMessage)
                        faqRv.layoutManager = LinearLayoutManager(this@FaqActivity)
                        faqRv.adapter = adapter
                    }
                }else{
                    // Status 500 and 429 are only logged, and the progress bar stays visible. Any
                    // other status that has an error body passes the body text and code to
                    // checkTokenExpired.
                    val sc = response.raw().code()
                    when(sc){
                        500 -> Log.d("Server response "," is failed.")
                        429 -> Log.d("Server response "," is failed.")
                        else -> {
                            if(response.errorBody()!=null){
                                // ResponseBody.string() consumes the stream, so the body can be
                                // read only once.
                                val errorMessage = response.errorBody()!!.string()
                                checkTokenExpired(this@FaqActivity,errorMessage,response.code())
                            }
                        }
                    }
                }
            }
        })
        // Retry by restarting this activity without transition animations
        retryBtn.setOnClickListener {
            this.finish()
            this.overridePendingTransition(0, 0)
            // Reusing the current intent means the new instance repeats the whole onCreate,
            // including a fresh getFaq request.
            this.startActivity(this.intent)
            this.overridePendingTransition(0, 0)
        }
    }

    /**
     * The up arrow enabled in onCreate reports android.R.id.home and is treated as a back press.
     * The superclass result is returned in every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
