/*
 * Shows a horizontally scrolling, paged list of popular courses and reacts to taps on its items.
 * onCreateView wires the adapter and layout manager into the RecyclerView before it builds a
 * PopularCourseViewModel from a factory given the saved token. Each PagedList from the view model
 * goes to the adapter. The load state hides the progress bar once loading finishes, or posts an
 * ErrorEvent on the default EventBus if it fails. Tapping an item opens CourseDetailActivity with
 * the course attached. Tapping favorite sends an authenticated request, and a successful reply
 * recreates the host activity.
 */
package com.evvirio.aungmyin.ui.fragments

import android.annotation.SuppressLint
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
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.OnPopularCourseClickListener
import com.evvirio.aungmyin.adapters.PopularCourseAdapter
import com.evvirio.aungmyin.events.ErrorEvent
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.ui.activities.CourseDetailActivity
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewmodels.PopularCourseViewModel
import com.evvirio.aungmyin.viewmodels.PopularCourseViewModelFactory
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.FavoriteStatus
import com.evvirio.aungmyin.viewobjects.PopularCourse

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


class PopularCourseFragment : Fragment(), OnPopularCourseClickListener {

    private var fragmentActivity: FragmentActivity? = null


    override fun onItemClickedListener(popularCourse: PopularCourse) {


        val intent: Intent? = Intent(requireActivity(), CourseDetailActivity::class.java)
        // The key "popularCourse" sets this extra apart from the free list's "freeCourse" extra on
        // the same detail screen.
        intent?.putExtra("popularCourse", popularCourse)
        startActivity(intent)
    }

    override fun onFavoriteListener(popularCourse: PopularCourse) {

        //add course to favorite

        val token = Pref(context!!).getToken()

        // context!! throws if the fragment is detached when the tap arrives.
        val apiService = ELearningApi.create(context!!)
        val authToken =  "Bearer $token"

        // The course id is sent as a string, and the token goes with it in the Bearer scheme.
        val addFavorite = apiService.doCourseFavorite(popularCourse.id.toString(), authToken)
        // The reply arrives later, possibly after detachment, so the callbacks check context
        // before using it.
        addFavorite.enqueue(object : Callback<FavoriteStatus> {

            override fun onFailure(call: Call<FavoriteStatus>, t: Throwable) {
                // The toast shows only when attached and offline; MmUtils chooses between the _mm
                // text and the plain text.
                if (context != null && !context!!.isNetworkAvailable()) {
                    Toast.makeText(

                        context!!,
                        MmUtils(context!!).convert(
                            context!!.resources.getString(R.string.no_connection_str_mm),
                            context!!.resources.getString(R.string.no_connection_str)
                        ),
                        Toast.LENGTH_LONG
                    ).show()



                }

                if (context !== null) {

                    // Every failure while attached reaches this handler, including offline ones
                    // that already showed the toast.
                    context!!.loadApiResponseFail(t)

                }
            }

            override fun onResponse(
                call: Call<FavoriteStatus>,
                response: Response<FavoriteStatus>
            ) {

                if (response.isSuccessful) {
                    // Recreating the activity rebuilds this fragment, so the list loads again from
                    // the start.
                    activity?.recreate()

                } else if (response.raw().code() == 500) {
                    Log.d("Server response ", " is failed.")
                } else if (response.raw().code() == 429) {
                    // A 429 logs the same message as a 500, so the log cannot tell the two apart.
                    Log.d("Server response ", " is failed.")
                } else if (response.errorBody() !== null) {


                    // The error body is read once here. If the fragment is detached, the safe call
                    // skips the token check.
                    context?.checkTokenExpired(response.errorBody()!!.string(), response.code())
                }
            }
        })
    }
    /**
     * This stops lint from flagging the activity!! calls below that could use requireActivity().
     */
    @SuppressLint("UseRequireInsteadOfGet")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val view = inflater.inflate(R.layout.fragment_popular_course, container, false)


        // Unlike the free-course adapter, this one is given only the click listener.
        val popularCourseAdapter = PopularCourseAdapter(this)

        view.findViewById<RecyclerView>(R.id.rv_popular_course).layoutManager =
            LinearLayoutManager(
                activity?.applicationContext,
                LinearLayoutManager.HORIZONTAL,
                false
            )
         view.findViewById<RecyclerView>(R.id.rv_popular_course).hasFixedSize()
         view.findViewById<RecyclerView>(R.id.rv_popular_course).adapter = popularCourseAdapter

        // read from user preference.
        val token = Pref(activity?.applicationContext!!).getToken()

        Pref(activity!!).setPopularCouse(null)

        // The first request for this owner uses the factory, and later ones reuse that instance
        // along with its token.
        val viewModel = ViewModelProviders
            .of(this,
                PopularCourseViewModelFactory(token, activity!!)
            ).get(PopularCourseViewModel::class.java)


        viewModel.getPopularCourses().observe(viewLifecycleOwner, Observer<PagedList<PopularCourse>> {
            popularCourseAdapter.submitList(it)
        })

        // Loading and any other states leave the progress bar visible; only LOADED hides it.
        viewModel.getDataLoadStates().observe(viewLifecycleOwner, Observer {

            if (it == DataLoadState.FAILED) {
                EventBus.getDefault().post(ErrorEvent(true))
            }else if (it == DataLoadState.LOADED){
                view!!.findViewById<ProgressBar>(R.id.pb_popular_courses_list).visibility = View.GONE
            }
        })
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        fragmentActivity = context as FragmentActivity
    }
}
