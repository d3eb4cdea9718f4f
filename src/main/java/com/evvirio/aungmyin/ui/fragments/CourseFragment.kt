/*
 * Shows recommended courses in a single horizontal row and acts as the adapter's click listener
 * for opening and favoriting a course. A click on an item starts CourseDetailActivity with the
 * course attached as an extra. A favorite click sends a bearer-token request through ELearningApi,
 * and a successful reply recreates the host activity. onCreateView builds RecommendCourseViewModel
 * from the stored token and observes three streams: the course list, a token-expiry flag that
 * sends the user to LoginActivity and clears preferences, and the load state, which hides the bar
 * and posts ErrorEvent on failure.
 */
package com.evvirio.aungmyin.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.OnRecommendClickListener
import com.evvirio.aungmyin.adapters.RecommendAdapter
import com.evvirio.aungmyin.events.ErrorEvent
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.ui.activities.CourseDetailActivity
import com.evvirio.aungmyin.ui.activities.LoginActivity
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewmodels.RecomCourseViewModelFactory
import com.evvirio.aungmyin.viewmodels.RecommendCourseViewModel
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.FavoriteStatus
import com.evvirio.aungmyin.viewobjects.RecommendedCourse

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A simple [Fragment] subclass.
 */
class CourseFragment : Fragment(), OnRecommendClickListener {
    override fun onItemClickedListener(recommendCourse: RecommendedCourse) {
        val intent = Intent(requireActivity(), CourseDetailActivity::class.java)
        // The whole course object travels in the intent under the key "recommendedCourse", so the
        // receiving activity has to read that same key.
        intent.putExtra("recommendedCourse", recommendCourse)
        startActivity(intent)
    }

    override fun onFavoriteListener(recommendCourse: RecommendedCourse) {

        // The stored token goes out as the header value "Bearer <token>", and the course id is
        // sent as a string, so id 12 becomes "12".
        val token = Pref(context!!).token

        ELearningApi.create(context!!).doCourseFavorite(recommendCourse.id.toString(), "Bearer $token")
            .enqueue(object : Callback<FavoriteStatus> {
                override fun onFailure(call: Call<FavoriteStatus>, t: Throwable) {
                    // The callback can arrive after the fragment has detached, when context is
                    // null, so each branch checks context before using context!!.
                    if (context != null && !isNetworkAvailable(context!!)) {
                        // Offline, the toast text comes from MmUtils.convert, which is given the
                        // Myanmar and the English no-connection strings.
                        Toast.makeText(context!!, MmUtils(context!!).convert(context!!.resources.getString(R.string.no_connection_str_mm), context!!.resources.getString(R.string.no_connection_str)), Toast.LENGTH_LONG).show()
                    }
                    if (context != null) {
                        // Runs for every failure, whether or not the network was available.
                        loadApiResponseFail(context!!, t)
                    }
                }

                override fun onResponse(call: Call<FavoriteStatus>, response: Response<FavoriteStatus>) {

                    // On a successful status the response body is not read, and the whole host
                    // activity is recreated.
                    if (response.isSuccessful) run {
                        activity?.recreate()
                    } else if (response.raw().code() == 500) {
                        Log.d("Server response ", " is failed.")
                    } else if (response.raw().code() == 429) {
                        Log.d("Server response ", " is failed.")
                    } else {
                        if (response.errorBody() != null && context != null) {
                            // string() consumes the body stream, so the body can be read only
                            // once.
                            val errorBody = response.errorBody()!!.string()
                            checkTokenExpired(context!!, errorBody, response.code())
                        }
                    }
                }
            })
    }

    private lateinit var rvRecommend: RecyclerView
    private lateinit var pbRecommend: ProgressBar
    private lateinit var fragmentActivity: FragmentActivity

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView =
            inflater.inflate(R.layout.fragment_course, container, false)

        // The token is read before the view model because the factory needs it. An existing view
        // model is reused, so only the token present at first creation reaches it.
        val token = Pref(activity!!.applicationContext).token

        // Resets the stored recommended course on every view creation.
        Pref(activity!!).recmmCourse = null
        val viewModel = ViewModelProviders.of(
            this,
            RecomCourseViewModelFactory(
                token,
                activity!!
                )
        ).get(RecommendCourseViewModel::class.java)

        val recommendAdapter = RecommendAdapter(this)

        pbRecommend = rootView.findViewById(R.id.pb_recommend_courses_list)
        //Get the reference of recyclerview in layout
        rvRecommend = rootView.findViewById(R.id.rv_course_order)
        //Set the layout manager
        rvRecommend.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        rvRecommend.hasFixedSize()
        rvRecommend.adapter = recommendAdapter

        // Like the other observers, this one is bound to the view's lifecycle.
        viewModel.recommendedCourses.observe(viewLifecycleOwner, object : Observer<List<RecommendedCourse>> {
            override fun onChanged(recmmdCourseList: List<RecommendedCourse>) {
                recommendAdapter.submitList(recmmdCourseList)
                // The bar is hidden for any list, including an empty one.
                pbRecommend.visibility = View.GONE
            }
        })

        viewModel.expire.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(isExpire: Boolean) {
                // Only a true value acts: it starts LoginActivity through the stored activity and
                // then clears all preferences, including the token. A false value is ignored.
                if (isExpire) {
                    fragmentActivity.startActivity(
                        Intent(
                            context,
                            LoginActivity::class.java
                        )
                    )

                    Pref(fragmentActivity).clearAll()
                }
            }
        })

        viewModel.dataLoadState.observe(viewLifecycleOwner, object : Observer<DataLoadState> {
            override fun onChanged(dataLoadState : DataLoadState) {
                // FAILED posts ErrorEvent(true) before hiding the bar. States other than FAILED
                // and LOADED leave the bar visible.
                if (dataLoadState == DataLoadState.FAILED) {
                    EventBus.getDefault().post(ErrorEvent(true))
                    pbRecommend.visibility = View.GONE
                } else if (dataLoadState == DataLoadState.LOADED) {
                    pbRecommend.visibility = View.GONE
                }
            }
        })

        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not a FragmentActivity; the expiry observer
        // relies on this field being set.
        this.fragmentActivity = context as FragmentActivity
    }
}
