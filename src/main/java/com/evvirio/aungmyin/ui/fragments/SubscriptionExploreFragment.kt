/*
 * Builds an explore screen out of four child section fragments, section titles whose visibility
 * follows lists cached in Pref, and a subscription banner filled from a network call. onCreateView
 * reads the saved token, inflates the layout, binds the views and starts the banner request
 * through initializeComponent. It then attaches or rebuilds the child fragments and sets the
 * titles, the retry UI and the language icon. From onStart to onStop the fragment listens on the
 * default EventBus and swaps the content for an error frame on an error event. Each onResume
 * fetches the user profile with the token and enables the banner only for a user with no package.
 */
package com.evvirio.aungmyin.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.events.ErrorEvent
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.ui.plan.PackageActivity
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.GlideApp
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewobjects.SubscriptionSection
import com.evvirio.aungmyin.viewobjects.UserProfile

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubscriptionExploreFragment : Fragment() {
    private lateinit var mView: View

    /**
     * Assigned in initializeComponent; its image and click handler come from the subscription
     * request, and its enabled state comes from the profile request in onResume.
     */
    lateinit var subscribeBtn: ImageView
    private lateinit var subscribeTitle: TextView
    private lateinit var subscribeDescription: TextView

    private lateinit var categoryTitle: TextView
    private lateinit var freeCourseTitle: TextView
    private lateinit var freeCourseDescription: TextView
    private lateinit var recommendCourseTitle: TextView
    private lateinit var popularCourseTitle: TextView
    /**
     * Filled from Pref in onCreateView, which runs before onResume, so the Bearer header built in
     * onResume already has the saved value.
     */
    var token: String = ""
    private lateinit var svMain: ScrollView
    private lateinit var pbExplore: ProgressBar

    private val tagTitle = "SubscriptionExploreFragment"

    /**
     * The order of steps matters: mView must be inflated before initializeComponent, which looks
     * up every view in it, and the visibility checks further down need the fields that
     * initializeComponent assigns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        //set supportActionBar
        val actionBar = (activity as AppCompatActivity).supportActionBar
        // The cast throws if the host is not an AppCompatActivity, and the !! throws if it has no
        // support action bar.
        actionBar!!.setDisplayShowTitleEnabled(true)

        (activity as AppCompatActivity).supportActionBar!!.title = ""

        //get saved token
        token = Pref(activity?.applicationContext!!).token
        
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_subscription_explore, container, false)

        //--------Load this code if connection is failing situation
        val btnRetry = mView.findViewById<AppCompatButton>(R.id.retry_btn_feature)
        // These two views belong to the connection-failure layout; their texts are set later, once
        // the language helper can be used.
        val tvConnection = mView.findViewById<TextView>(R.id.tv_no_connection)
        //-----end---------

        //execute for feature category
        initializeComponent()

        // One transaction is opened here and is committed exactly once, in whichever branch runs.
        childFragmentManager.apply {
            beginTransaction().apply {

                // The four section fragments are added fresh only when the child manager holds
                // no fragment yet. Otherwise each existing section fragment is removed and a
                // new instance is added to the same container, so every section is rebuilt each
                // time the view is created.
                if(childFragmentManager.getFragments().size == 0){

                    //category fragment initialize
                    CategoryListFragment().also { frag ->
                        add(R.id.rv_category, frag)
                    }

                    //course fragment initialize
                    FreeCourseFragment().also { frag ->
                        add(R.id.rv_freeCourse, frag)
                    }

                    //course2 fragment initialize
                    CourseFragment().also { frag ->
                        add(R.id.rv_recommend, frag)
                    }

                    //course3 fragment initialize
                    PopularCourseFragment().also { frag ->
                        add(R.id.rv_popular, frag)
                    }

                    // commit is asynchronous, so the section fragments attach after onCreateView
                    // has returned.
                    commit()
                }else {

                    // The remove and add calls are only recorded in the open transaction until
                    // commit, so the list being iterated does not change during the loop.
                    // Fragments of any other type are left in place.
                    for (fragment in childFragmentManager.getFragments()) {
                        if (fragment is CategoryListFragment) {
                            this.remove(fragment)
                            this.add(
                                R.id.rv_category,
                                CategoryListFragment()
                            )
                        } else if (fragment is FreeCourseFragment) {
                            this.remove(fragment)
                            this.add(
                                R.id.rv_freeCourse,
                                FreeCourseFragment()
                            )
                        } else if (fragment is CourseFragment) {
                            this.remove(fragment)
                            this.add(
                                R.id.rv_recommend,
                                CourseFragment()
                            )
                        } else if (fragment is PopularCourseFragment) {
                            this.remove(fragment)
                            this.add(
                                R.id.rv_popular, PopularCourseFragment()
                            )
                        }
                    }
                    commit()
                }
            }
        }


        //Setup visibility of title
        context!!.let { it ->
            val categories = Pref(it).category
            // A null list leaves the title at its layout visibility. Only this check and the free
            // course check reveal svMain and hide pbExplore; the recommend and popular checks
            // change only their own titles, so with empty category and free course lists the
            // progress bar stays up.
            categories?.let {
                if(it.isNotEmpty()) {
                    categoryTitle.visibility = View.VISIBLE
                    svMain.visibility = View.VISIBLE
                    pbExplore.visibility = View.GONE
                }
                else
                    categoryTitle.visibility = View.GONE
            }
        }

        context!!.let { it ->
            val freeCourse = Pref(it).freeCourse
            freeCourse?.let {
                if(it.isNotEmpty()){
                    svMain.visibility = View.VISIBLE
                    freeCourseTitle.visibility = View.VISIBLE
                    pbExplore.visibility = View.GONE
                }
                else
                    freeCourseTitle.visibility = View.GONE
            }
        }

        context!!.let { it ->
            val recomCourse = Pref(it).recomCourse
            recomCourse?.let {
                // Logs the cached recommend count before deciding on the title.
                DebuggingLog.logInfo("Recommend Size::${it.size.toString()}")
                if(it.isNotEmpty())
                    recommendCourseTitle.visibility = View.VISIBLE
                else
                    recommendCourseTitle.visibility = View.GONE
            }
        }

        context!!.let { it ->
            var popularCouse = Pref(it).popularCouse
            popularCouse?.let {
                if(it.isNotEmpty())
                    popularCourseTitle.visibility = View.VISIBLE
                else
                    popularCourseTitle.visibility = View.GONE
            }
        }

        //setup ui language
        tvConnection.text = activity!!.applicationContext.let {
            // convert receives the Myanmar string first and the English string second, the same
            // order used for every text in this class.
            MmUtils(it)
                .convert(resources.getString(R.string.no_connection_str_mm),resources.getString(R.string.no_connection_str))}

        btnRetry.text = activity!!.applicationContext.let {
            MmUtils(it)
                .convert(resources.getString(R.string.retry_btn_str_mm),resources.getString(R.string.retry_btn_str))}
        
        // Recreating the activity also rebuilds this fragment, so both network requests and the
        // section setup run again.
        btnRetry.setOnClickListener {
            activity?.recreate()
        }

        // A missing language value reads as an empty string and takes the false branch. When the
        // stored value is Myanmar, the icon shows language_en, otherwise language_mm. The safe
        // calls skip the change if the activity has no such view.
        when (activity!!.getSharedPreferences("data",Context.MODE_PRIVATE).getString("language","").equals("Myanmar")){
            true -> activity?.findViewById<AppCompatImageView>(R.id.action_language_change)?.setImageDrawable(ContextCompat.getDrawable(activity?.applicationContext!!,R.drawable.language_en))
            false -> activity?.findViewById<AppCompatImageView>(R.id.action_language_change)?.setImageDrawable(ContextCompat.getDrawable(activity?.applicationContext!!,R.drawable.language_mm))
        }

        //-----setup value for api will load-------------
        activity!!.getSharedPreferences("data",Context.MODE_PRIVATE).edit().putInt("slider_count",0).apply()

        return mView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop keeps the two calls paired, because
        // EventBus rejects a second registration of the same subscriber, and it stops events while
        // the fragment is not started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN delivers the event on the main thread so the views can be changed here. The swap
     * happens only while sv_featured is visible: a repeated error, or one that arrives while the
     * progress bar is still showing, leaves the screen unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onErrorEvent(event: ErrorEvent){
        if(event.isError){
            if (requireView().findViewById<ScrollView>(R.id.sv_featured).visibility == View.VISIBLE) {
                requireView().findViewById<ScrollView>(R.id.sv_featured).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.error_frame).visibility = View.VISIBLE
            }
        }
    }

    override
    fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The search_tool_bar menu is inflated into the toolbar; no item is handled below.
        inflater.inflate(R.menu.search_tool_bar, menu)
    }

    override
    fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The when has only an else branch, so every item goes to the superclass.
        return when (item.itemId) {

            else -> super.onOptionsItemSelected(item)
        }
    }



    /**
     * The !! calls throw if the layout lacks an id. The banner request is started at the end,
     * before the child fragments are added.
     */
    private fun initializeComponent() {
        categoryTitle = mView.findViewById<TextView>(R.id.title_category)!!
        freeCourseTitle = mView.findViewById<TextView>(R.id.title_freeCourse)!!
        freeCourseDescription = mView.findViewById<TextView>(R.id.description_freeCourse)!!
        recommendCourseTitle = mView.findViewById<TextView>(R.id.title_recommend)!!
        popularCourseTitle = mView.findViewById<TextView>(R.id.title_popular)!!
        subscribeBtn = mView.findViewById<ImageView>(R.id.iv_subscribe)!!
        subscribeTitle = mView.findViewById(R.id.title_subscription)
        subscribeDescription = mView.findViewById(R.id.description_subscription)
        svMain = mView.findViewById(R.id.sv_featured)
        pbExplore = mView.findViewById(R.id.pb_explore)

        //Initialize all view title
        categoryTitle.text = context!!.let {
            MmUtils(it)
            .convert(resources.getString(R.string.category_title_mm),resources.getString(R.string.category_title))}
        freeCourseTitle.text = context!!.let {
            MmUtils(it)
                .convert(resources.getString(R.string.free_title_mm),resources.getString(R.string.free_title))}
        freeCourseDescription.text = context!!.let {
            MmUtils(it)
                .convert(resources.getString(R.string.free_description_mm),resources.getString(R.string.free_description))}
        recommendCourseTitle.text = context!!.let {
            MmUtils(it)
                .convert(resources.getString(R.string.recommend_title_mm),resources.getString(R.string.recommend_title))}
        popularCourseTitle.text = context!!.let {
            MmUtils(it)
                .convert(resources.getString(R.string.popular_title_mm),resources.getString(R.string.popular_title))}
        //setup subscription section
        setupSubscriptionSection()
    }
    
    private fun setupSubscriptionSection(){
        context!!.let {
            // enqueue runs the request in the background, and Retrofit on Android delivers the
            // callbacks on the main thread.
            ELearningApi.create(it).getSubscriptionSection().enqueue(object: Callback<SubscriptionSection>{
                override fun onFailure(call: Call<SubscriptionSection>, t: Throwable) {
                    // The context check skips the failure report when the fragment has already
                    // been detached.
                    context?.let { context->
                        context.loadApiResponseFail(t)
                    }
                }

                override fun onResponse(call: Call<SubscriptionSection>, response: Response<SubscriptionSection>) {
                    context?.let { context->
                        when {
                            // The branches are tested in order. A successful response with a null
                            // body does nothing. A 500 or 429 response is only logged, even if it
                            // has an error body; any other failure with a body, for example a 401,
                            // goes to checkTokenExpired together with its code.
                            response.isSuccessful -> {
                                if (response.body() != null) {

                                    val result: SubscriptionSection = response.body()!!

                                    // The banner views appear only once a non-null body has
                                    // arrived.
                                    subscribeTitle.visibility = View.VISIBLE
                                    subscribeDescription.visibility = View.VISIBLE
                                    subscribeBtn.visibility = View.VISIBLE

                                    //setup data displayed
                                    context?.let {
                                        result.let {
                                            // Each text is set only when its English value is
                                            // non-null; the Myanmar value is passed as it is.
                                            it.titleEn?.let {
                                                subscribeTitle.text = MmUtils(context = context)
                                                    .convert(result.titleMm, it)
                                            }

                                            it.descriptionEn?.let {
                                                subscribeDescription.text = MmUtils(context = context)
                                                    .convert(result.descriptionMm, it)
                                            }
                                        }
                                    }

                                    // Binding Glide to this fragment ties the image load to the
                                    // fragment's lifecycle.
                                    GlideApp.with(this@SubscriptionExploreFragment).asBitmap().roundedCorners(context, 20).load(result.image)
                                        .into(subscribeBtn)

                                    // A tap opens PackageActivity with subscript_from set to
                                    // profile; onResume in this fragment runs again when the user
                                    // comes back.
                                    subscribeBtn.setOnClickListener {
                                        val intent = Intent(activity?.applicationContext, PackageActivity::class.java)
                                        intent.putExtra("subscript_from","profile")
                                        startActivity(intent)
                                    }

                                }
                            }

                            response.raw().code() == 500 -> {
                                DebuggingLog.logInfo("Server response is failed.")
                            }

                            response.raw().code() == 429 -> {
                                DebuggingLog.logInfo("Server response  is failed.")
                            }

                            response.errorBody() != null -> {
                                // string() consumes the response body, which can be read only
                                // once.
                                val errorMsg = response.errorBody()!!.string()
                                context.checkTokenExpired(errorMsg, response.code())
                            }
                        }
                    }
                }

            })
        }
    }

    /**
     * Runs on every resume, so the banner's enabled state is refreshed each time the user returns,
     * for example from PackageActivity.
     */
    override fun onResume() {
        super.onResume()
        ELearningApi.create(context!!).getUserProfile("Bearer $token")
            .enqueue(object: Callback<UserProfile> {
                override fun onFailure(call: Call<UserProfile>, t: Throwable) {
                    // A detached fragment has no context, so the failure report is skipped.
                    if (context != null){
                        context!!.loadApiResponseFail(t)
                    }

                }

                override fun onResponse(
                    call: Call<UserProfile>,
                    response: Response<UserProfile>
                ) {
                    // The same branch order as the subscription request: 500 and 429 are only
                    // logged, and other error bodies go to checkTokenExpired.
                    when {
                        response.isSuccessful -> {
                            if (response.body() != null) {
                                // The !! throws if userPackage is null. A value of 0 enables the
                                // banner; any other value, for example 2, disables it.
                                subscribeBtn.isEnabled = response.body()?.userPackage!! == 0
                            }
                        }

                        response.raw().code() == 500 -> {
                            DebuggingLog.logInfo("Server response  is failed.")
                        }

                        response.raw().code() == 429 -> {
                            DebuggingLog.logInfo("Server response  is failed.")
                        }

                        response.errorBody() != null -> {
                            val errorMsg = response.errorBody()!!.string()
                            context?.checkTokenExpired(errorMsg, response.code())
                        }
                    }
                }
            })

    }

}
