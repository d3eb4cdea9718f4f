/*
 * Shows a horizontally scrolling, paged list of free courses and handles taps on its items.
 * onCreateView builds the adapter with this fragment as its click listener, gets a
 * FreeCourseViewModel from a factory given the saved token, and sends each PagedList the view
 * model emits to the adapter. A second observer hides the progress bar once loading finishes, or
 * posts an ErrorEvent on the default EventBus if it fails. Tapping an item opens
 * CourseDetailActivity with the course attached. Tapping favorite sends an authenticated request,
 * and a successful reply recreates the host activity.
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
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.FreeCourseAdapter
import com.evvirio.aungmyin.adapters.OnClickListener
import com.evvirio.aungmyin.events.ErrorEvent
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.ui.activities.CourseDetailActivity
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.getIdTokenFromSP
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewmodels.FreeCourseViewModel
import com.evvirio.aungmyin.viewmodels.FreeCourseViewModelFactory
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.FavoriteStatus
import com.evvirio.aungmyin.viewobjects.FreeCourse

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FreeCourseFragment : Fragment(), OnClickListener {

    private var fragmentActivity: FragmentActivity? = null
    private var freeCourseAdapter: FreeCourseAdapter? = null
    /**
     * Stays null until onCreateView runs, which is why callers go through it with safe calls.
     */
    var viewModel: FreeCourseViewModel? = null
    private val TAG = FreeCourseFragment::class.java.simpleName

    override fun onItemClickedListener(freeCourse: FreeCourse) {
        // show course detail screen
        val intent = Intent(requireActivity(), CourseDetailActivity::class.java)
        // This putExtra overload only compiles when FreeCourse is Parcelable or Serializable; the
        // popular list uses the separate key "popularCourse".
        intent.putExtra("freeCourse", freeCourse)
        startActivity(intent)
    }

    override fun onFavoritedListener(freeCourse: FreeCourse) {

        //add course to favorite

        val token = Pref(context!!).getToken()

        // context!! throws if the fragment is detached when the favorite tap arrives.
        val apiService = ELearningApi.create(context!!)
        val authToken =  "Bearer $token"

        // The course id is sent as a string, and the saved token goes with it in the Bearer
        // scheme.
        val addFavorite = apiService.doCourseFavorite(freeCourse.id.toString(), authToken)
        // enqueue runs the call off the main thread and delivers the reply later, when the
        // fragment may already be detached; that is why each callback checks context first.
        addFavorite.enqueue(object : Callback<FavoriteStatus> {

            override fun onFailure(call: Call<FavoriteStatus>, t: Throwable) {
                // The offline toast only appears while attached with no network; MmUtils chooses
                // between the _mm string and the plain one.
                if (context !== null && !context!!.isNetworkAvailable()) {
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

                    // This runs for every failure while attached, so an offline failure gets both
                    // the toast and this handler.
                    context!!.loadApiResponseFail(t)

                }
            }

            override fun onResponse(
                call: Call<FavoriteStatus>,
                response: Response<FavoriteStatus>
            ) {

                if (response.isSuccessful) {
                    // Recreating the activity rebuilds its fragments, so onCreateView runs again
                    // and the lists reload.
                    activity?.recreate()

                } else if (response.raw().code() == 500) {
                    Log.d("Server response ", " is failed.")
                } else if (response.raw().code() == 429) {
                    DebuggingLog.logError(TAG + "Server response + is failed.")
                } else if (response.errorBody() !== null && context !== null) {

                    // Codes other than 500 and 429 go here. The error body can be read only once,
                    // so it is read inside this call along with the status code.
                    context!!.checkTokenExpired(response.errorBody()!!.string(), response.code())
                }

            }

        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val view = inflater.inflate(R.layout.fragment_free_course, container, false)

        val token = Pref(activity?.applicationContext!!).getToken()
        val language = activity?.applicationContext!!.getIdTokenFromSP().language!!


        // The RecyclerView was only just inflated and has not been laid out, so the top value
        // passed here is still 0.
        freeCourseAdapter =  FreeCourseAdapter(this,view.findViewById<RecyclerView>(R.id.rv_free_course).top)


        Pref(activity!!).setFreeCoure(null)

        // Only the first request with this owner uses the factory; later ones return the existing
        // view model, so a changed token does not reach it until the fragment is destroyed.
        viewModel = ViewModelProviders
            .of(this,
                FreeCourseViewModelFactory(token, activity!!)
            ).get(FreeCourseViewModel::class.java)

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, and
        // submitList compares each new list with the current one.
        viewModel?.getFreeCourses()?.observe(viewLifecycleOwner, Observer<PagedList<FreeCourse>> {
                freeCourseAdapter!!.submitList(it)
            })

        view.findViewById<RecyclerView>(R.id.rv_free_course).layoutManager =
            LinearLayoutManager(
                activity?.applicationContext,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            view.findViewById<RecyclerView>(R.id.rv_free_course).hasFixedSize()
            view.findViewById<RecyclerView>(R.id.rv_free_course).adapter = freeCourseAdapter

        // States other than FAILED and LOADED leave the progress bar showing.
        viewModel?.getDataLoadStates()?.observe(viewLifecycleOwner, Observer {

            if (it == DataLoadState.FAILED) {
                EventBus.getDefault().post(ErrorEvent(true))
            }else if (it == DataLoadState.LOADED){
                view.findViewById<ProgressBar>(R.id.pb_free_courses_list).visibility = View.GONE
            }
        })

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This throws ClassCastException if the host is not a FragmentActivity.
        fragmentActivity = context as FragmentActivity
    }
    override fun onResume(){
        super.onResume()

    }


}
