/*
 * Fetches the certificate course categories and shows them in a list. onCreateView inflates the
 * layout, and initializeComponents binds the views, sets their localized texts, wires the retry
 * button and then starts the request. The request goes through ELearningApi with the stored token.
 * A usable body goes to loadData, which builds the adapter and swaps the progress bar for the
 * list. Network failures and 500 or 429 replies show the retry frame instead, and retrying
 * rebuilds the view, so the whole sequence runs again.
 */
package com.evvirio.aungmyin.ui.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.CourseItemsByCategoryAdapter
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.viewobjects.Categories
import com.evvirio.aungmyin.viewobjects.Category
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DiscoverCertificateCourseFragment : Fragment() {
    /**
     * Holds the inflated root, which is set in onCreateView and handed to initializeComponents.
     */
    private var mView: View? = null
    /**
     * These lateinit views are assigned in initializeComponents, and both the network callbacks
     * and loadData write to them, so binding must happen before the request starts.
     */
    private lateinit var discoverRv : RecyclerView
    private lateinit var discoverPb : ProgressBar
    private lateinit var retryLayout : RelativeLayout
    private lateinit var retryBtn : AppCompatButton
    private lateinit var noConnectionTv: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_discover_certificate_course, container, false)
        initializeComponents(mView!!)
        return mView
    }

    private fun initializeComponents(mView: View) {
        this.discoverRv = mView.findViewById(R.id.rv_certificate_discover)
        this.discoverPb = mView.findViewById(R.id.pb_certificate_discover)
        this.retryLayout = mView.findViewById(R.id.error_frame)
        this.retryBtn = mView.findViewById(R.id.btn_retry_discover)
        this.noConnectionTv = mView.findViewById(R.id.error_tv)
        // Each text is picked by MmUtils.convert from a pair of string resources, the _mm variant
        // and the plain one.
        noConnectionTv.text = MmUtils(activity!!.applicationContext).convert(resources.getString(R.string.no_connection_str_mm), resources.getString(R.string.no_connection_str))
        retryBtn.text = MmUtils(activity!!.applicationContext).convert(resources.getString(R.string.retry_btn_str_mm), resources.getString(R.string.retry_btn_str))

        // Detach and re-attach the fragment so its view is rebuilt and the data reloaded
        retryBtn.setOnClickListener {
            fragmentManager!!.beginTransaction().detach(this).attach(this).commit()
        }
        // Started last, once every view it later changes is bound.
        loadCoursesByCertificateCategory()
    }

    private fun loadCoursesByCertificateCategory() {
        val pref = Pref(context!!)
        val token = pref.token
        // The token is sent as "Bearer <token>", and enqueue returns at once, so the views change
        // later, in the callbacks.
        ELearningApi.create(context!!).getCertificateCategories("Bearer $token").enqueue(object : Callback<Categories> {
            override fun onFailure(call: Call<Categories>, t: Throwable) {
                discoverPb.visibility = View.GONE
                retryLayout.visibility = View.VISIBLE
                // context is null once the fragment is detached. The error helper is skipped then,
                // but the visibility changes above still run.
                if(context != null) {
                    loadApiResponseFail(context!!, t)
                }


            }

            override fun onResponse(call: Call<Categories>, response: Response<Categories>) {
                if (response!!.isSuccessful) {
                    // If the body or its data is null, this returns without touching any view, so
                    // the progress bar stays shown.
                    val list: MutableList<Category> = response.body()?.data ?: return
                    loadData(list)
                } else {
                    // Codes 500 and 429 are logged; the progress bar is hidden and the retry
                    // frame is shown.
                    if (response.raw().code() == 500) {
                        Log.d("Server response ", " is failed.")
                        discoverPb.visibility = View.GONE
                        retryLayout.visibility = View.VISIBLE
                    } else if (response.raw().code() == 429) {
                        Log.d("Server response ", " is failed.")
                        discoverPb.visibility = View.GONE
                        retryLayout.visibility = View.VISIBLE
                    } else if (response.errorBody() != null) {
                        // The error body stream can be read only once, so its text is saved in
                        // msg.
                        val msg = response.errorBody()!!.string()
                        if (context != null) {
                            checkTokenExpired(context!!, msg, response.code())
                        }
                    }
                }
            }
        })
    }


    private fun loadData(categoryList: MutableList<Category>) {
        val adapter = CourseItemsByCategoryAdapter(categoryList, true)
        // Each call installs a fresh layout manager and adapter over the whole list.
        discoverRv.layoutManager = LinearLayoutManager(context)
        discoverRv.hasFixedSize()
        discoverRv.adapter = adapter
        discoverPb.visibility = View.GONE
        // The list becomes visible only here, after data arrives.
        discoverRv.visibility = View.VISIBLE
    }
}
