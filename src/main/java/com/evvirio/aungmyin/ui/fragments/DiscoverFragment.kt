/*
 * Shows course categories in a vertical list and swaps in a three-column grid of search results
 * while the user types in the toolbar search field. The categories come from the list cached in
 * Pref when it is non-empty; otherwise they are fetched from ELearningApi with a bearer token,
 * cached, then shown. A failed category fetch shows the retry frame directly and also posts an
 * ErrorEvent on EventBus, which this fragment receives only between onStart and onStop. Retry
 * detaches and reattaches the fragment, so onCreateView runs again and re-reads the token and
 * cache. The view fields are bound in onCreateView, and loadData and the callbacks depend on them.
 */
package com.evvirio.aungmyin.ui.fragments

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.CourseItemsByCategoryAdapter
import com.evvirio.aungmyin.adapters.SearchCoursesByNameAdapter
import com.evvirio.aungmyin.events.ErrorEvent
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewobjects.Categories
import com.evvirio.aungmyin.viewobjects.Category
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.SearchCourses

import kotlinx.android.synthetic.main.fragment_discover.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DiscoverFragment : Fragment() {
    private lateinit var discoverRv: RecyclerView
    private lateinit var pg: ProgressBar
    private lateinit var retryLayout: RelativeLayout
    private lateinit var retryBtn: AppCompatButton
    private lateinit var noConnectionTv: TextView

    /**
     * Set in onAttach and used as the Context for Pref, toasts and the network check; the cast
     * throws if the host is not a FragmentActivity.
     */
    private lateinit var fragmentActivity: FragmentActivity
    /**
     * Only the category-fetch failure path writes to it, with postValue, which may be called from
     * any thread.
     */
    val mDataLoadState: MutableLiveData<DataLoadState> = MutableLiveData()

    private val TAG = DiscoverFragment::class.java.simpleName

    /**
     * Read from Pref on every view creation and sent as "Bearer <token>" with both the category
     * and search requests.
     */
    var token: String = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        fragmentActivity = context as FragmentActivity
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        (activity as AppCompatActivity).supportActionBar!!.setDisplayShowTitleEnabled(false)
        // Without this, onCreateOptionsMenu is not called and the search field does not appear.
        setHasOptionsMenu(true)
        token = Pref(activity?.applicationContext!!).getToken()

        val v = inflater.inflate(R.layout.fragment_discover, container, false)

        discoverRv = v.findViewById(R.id.rv_discover) as RecyclerView
        pg = v.findViewById(R.id.pb_discover_category_list) as ProgressBar
        retryLayout = v.findViewById(R.id.error_frame)
        retryBtn = v.findViewById(R.id.btn_retry_discover)
        noConnectionTv = v.findViewById(R.id.error_tv)

        // Use the cached category list if present, otherwise fetch it
        if (Pref(fragmentActivity).discover != null && !Pref(fragmentActivity).discover!!.isEmpty()) {
            loadData(Pref(fragmentActivity).discover!!)
        } else {
            loadCoursesByCategory()
        }
        noConnectionTv.text = MmUtils(activity!!.applicationContext).convert(resources.getString(R.string.no_connection_str_mm), resources.getString(R.string.no_connection_str))
        retryBtn.text = MmUtils(activity!!.applicationContext).convert(resources.getString(R.string.retry_btn_str_mm), resources.getString(R.string.retry_btn_str))

        // Reload the fragment by detaching and re-attaching it
        retryBtn.setOnClickListener {
            // The commit runs asynchronously; when the view is recreated, a cache saved by an
            // earlier success is used instead of fetching again.
            fragmentManager!!.beginTransaction()
                .detach(this@DiscoverFragment)
                .attach(this@DiscoverFragment)
                .commit()
        }
        return v
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister in onStop, so events posted with post while
        // the fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN runs this handler on the main thread, so it may change views even when the
     * event was posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onErrorEvent(event: ErrorEvent) {
        if (event.isError) {
            // This acts only when the list is showing. While the list is still hidden during
            // loading, the failure callback sets these views itself.
            if (view!!.rv_discover.visibility == View.VISIBLE) {
                view!!.rv_discover.visibility = View.GONE
                view!!.pb_discover_category_list.visibility = View.GONE
                view!!.error_frame.visibility = View.VISIBLE
            }
        }

    }

    private fun loadCoursesByCategory() {
        ELearningApi.create(activity?.applicationContext!!).getCategories("Bearer $token").enqueue(object : Callback<Categories> {
            override fun onFailure(call: Call<Categories>, t: Throwable) {
                mDataLoadState.postValue(DataLoadState.FAILED)
                // While the fragment is started, this same fragment receives the event in
                // onErrorEvent.
                EventBus.getDefault().post(ErrorEvent(true));

                // These are set directly because onErrorEvent changes nothing while the list is
                // hidden.
                retryLayout.visibility = View.VISIBLE
                discoverRv.visibility = View.GONE
                pg.visibility = View.GONE
            }

            override fun onResponse(call: Call<Categories>, response: Response<Categories>) {
                if (response.isSuccessful()) {
                    val responseData = response.body()?.data
                    if (responseData != null) {
                        // The list is cached before it is displayed, so the next view creation
                        // skips the network request.
                        Pref(fragmentActivity).discover = response.body()!!.data
                        loadData(responseData)
                    }
                } else if (response.raw().code() == 500)
                    DebuggingLog.logError(TAG + "Server response::failed")
                else if (response.errorBody() != null) {
                    val err = response.errorBody()!!
                    val str = err.string()
                    activity?.checkTokenExpired(str, response.code())
                }
            }
        })
    }


    /**
     * Installs a vertical LinearLayoutManager and a new adapter on every call. This replaces the
     * search grid when the query is cleared, then hides the progress bar and shows the list.
     */
    private fun loadData(responseData: List<Category>) {

        DebuggingLog.logError(TAG + "load data discover " + responseData.size)
        val discoverAdapter = CourseItemsByCategoryAdapter(responseData, false)

        discoverRv.layoutManager = LinearLayoutManager(context)
        discoverRv.hasFixedSize()
        discoverRv.adapter = discoverAdapter
        pg.visibility = View.GONE
        discoverRv.visibility = View.VISIBLE
    }


/*****************************************search courses by name**********************************************************/


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        activity?.menuInflater?.inflate(R.menu.menu_discover, menu)

        val menuItem = menu.findItem(R.id.action_search_discover)!!
        val searchView = menuItem.actionView as SearchView
        val searchEditText = searchView.findViewById<View>(R.id.search_src_text) as EditText
        val searchButton = searchView.findViewById<View>(R.id.search_button) as ImageView
        // Expanding the field at once makes the search icon button redundant, so it is hidden on
        // the next line.
        searchView.isIconified = false
        searchButton.visibility = View.GONE
        searchEditText.setBackgroundColor(
            ContextCompat.getColor(
                context!!,
                R.color.color_search_view_bg
            )
        )
        // Lifts the default width limit so the field can take the full toolbar width.
        searchView.maxWidth = Int.MAX_VALUE

        val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))

        // Both callbacks branch the same way. Any non-empty text starts a search, so a search is
        // sent on every keystroke. Clearing the field to an empty string fetches the categories
        // from the API again instead of using the cache. Returning true marks the query as
        // handled.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(newText: String?): Boolean {
                if (newText != "")
                    searchCoursesByName(newText!!)
                else
                    loadCoursesByCategory()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText != "")
                    searchCoursesByName(newText!!)
                else
                    loadCoursesByCategory()
                return true

            }

        })

        super.onCreateOptionsMenu(menu, inflater)
    }
    /**
     * The empty when leaves every item unhandled here, but the method still returns true for all
     * of them, which consumes the selection.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

        }

        return true
    }


    private fun searchCoursesByName(query: String) {
        // The query and token are sent as they are. Each keystroke enqueues its own request, so
        // responses can arrive in any order, and the last one to arrive fills the list.
        ELearningApi.create().searchCourses(query,"Bearer " + token).enqueue(object: Callback<SearchCourses> {
            override fun onFailure(call: Call<SearchCourses>, t: Throwable) {
                // With no network a toast is shown; otherwise the throwable goes to
                // loadApiResponseFail.
                if (!isNetworkAvailable(fragmentActivity))
                    Toast.makeText(fragmentActivity, "Can't connect internet connection.", Toast.LENGTH_SHORT).show()
                else {
                    // A failure with a network available shows the HTTP error text; the user
                    // stays signed in.
                    loadApiResponseFail(fragmentActivity, t)
                }
            }

            override fun onResponse(call: Call<SearchCourses>, response: Response<SearchCourses>) {
                if (response.isSuccessful) {
                    // A successful response with a null body or null data ends here without any
                    // change to the UI.
                    val courses = response.body()?.data ?: return
                    val adapter = SearchCoursesByNameAdapter(courses)
                    // The fragment's view is null if it was destroyed before the response arrived,
                    // and then the results are dropped.
                    val recyclerView = view?.rv_discover ?: return
                    // Three columns, scrolling vertically, in the same RecyclerView that loadData
                    // uses for the category list.
                    recyclerView.layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
                    recyclerView.hasFixedSize()
                    recyclerView.adapter = adapter

                    // Only the progress bar is hidden here; the retry frame keeps its current
                    // visibility.
                    view!!.pb_discover_category_list.visibility = View.GONE

                } else if (response.raw().code() == 500)
                    // A 500 response is logged; other unsuccessful codes from search are ignored.
                    DebuggingLog.logError(TAG + "Server response::failed")
            }

        })
    }
}
