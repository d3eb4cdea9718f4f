/*
 * Builds a course-exploration screen: it inflates the layout, reads the saved token and sets each
 * heading's text through MmUtils. It then starts three asynchronous Retrofit calls for categories,
 * recommended courses and popular courses, each with a bearer header, and fills a horizontal list
 * when a call returns. Only the category call switches between the data layout and the retry
 * layout. The other two calls just hide their heading when their list is empty. The fragment is
 * also the click listener for the recommended and popular adapters. A tap opens the detail
 * activity, and a favorite tap sends a favorite request and, on success, detaches and re-attaches
 * the fragment, which rebuilds the view and runs all three loads again.
 */
package com.evvirio.aungmyin.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.CertificateCategoryAdapter
import com.evvirio.aungmyin.adapters.CertificatePopularAdapter
import com.evvirio.aungmyin.adapters.CertificateRecommendAdapter
import com.evvirio.aungmyin.adapters.OnPopularCourseClickListener
import com.evvirio.aungmyin.adapters.OnRecommendClickListener
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.ui.activities.CertificateCourseDetailActivity
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.isNetworkAvailable
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewobjects.Categories
import com.evvirio.aungmyin.viewobjects.FavoriteStatus
import com.evvirio.aungmyin.viewobjects.PopularCourse
import com.evvirio.aungmyin.viewobjects.PopularCourses
import com.evvirio.aungmyin.viewobjects.RecommendedCourse
import com.evvirio.aungmyin.viewobjects.RecommendedCourses

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

class ExploreCertificateCourseFragment : Fragment(),
    OnRecommendClickListener,
    OnPopularCourseClickListener {

    /**
     * Simple class name, joined with no separator to the start of each error message logged
     * through DebuggingLog in the response handlers.
     */
    private val TAG = ExploreCertificateCourseFragment::class.java.simpleName

    /**
     * Root view inflated in onCreateView; every findViewById in initializeComponent searches it,
     * so it must be assigned before that method runs.
     */
    private lateinit var mView: View
    /**
     * dataLayout and retryLayout are shown one at a time: loadApiSuccessUi and loadApiFailUi each
     * set one to VISIBLE and the other to GONE.
     */
    private lateinit var dataLayout: RelativeLayout
    private lateinit var retryLayout: RelativeLayout
    private lateinit var categoryTitle: TextView
    private lateinit var freeCourseTitle: TextView
    private lateinit var freeCourseDescription: TextView
    private lateinit var recommendCourseTitle: TextView
    private lateinit var popularCourseTitle: TextView
    private lateinit var subscribeBtn: ImageView
    private lateinit var categoryRv: RecyclerView
    private lateinit var freeCourseRv: RecyclerView
    private lateinit var recommendRv: RecyclerView
    private lateinit var popularRv: RecyclerView
    private lateinit var retryBtn: AppCompatButton
    private lateinit var noConnectionTv: TextView
    private lateinit var certificateExplorePb: ProgressBar
    /**
     * Token read once per onCreateView and sent as a bearer header by the three list loads; the
     * two favorite handlers read it again from Pref instead.
     */
    private lateinit var token: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mView = inflater.inflate(R.layout.fragment_explore_certificate_course, container, false)

        // The fragment is attached while onCreateView runs, so context is present here. The token
        // must be read before initializeComponent, because that method starts the requests that
        // send it.
        token = Pref(context!!).token

        initializeComponent()

        return mView
    }

    /**
     * Binds every view, sets the localized texts, wires the retry button and only then starts the
     * loads. The binding must come first because the callbacks write to the RecyclerViews and
     * title views.
     */
    private fun initializeComponent() {

        dataLayout = mView.findViewById(R.id.rl_data)
        retryLayout = mView.findViewById(R.id.error_frame)

        categoryTitle = mView.findViewById(R.id.title_category)
        freeCourseTitle = mView.findViewById(R.id.title_freeCourse)
        freeCourseDescription = mView.findViewById(R.id.description_freeCourse)
        recommendCourseTitle = mView.findViewById(R.id.title_recommend)
        popularCourseTitle = mView.findViewById(R.id.title_popular)
        subscribeBtn = mView.findViewById(R.id.iv_subscribe)
        categoryRv = mView.findViewById(R.id.rv_category)
        freeCourseRv = mView.findViewById(R.id.rv_freeCourse)
        recommendRv = mView.findViewById(R.id.rv_recommend)
        popularRv = mView.findViewById(R.id.rv_popular)
        retryBtn = mView.findViewById(R.id.btn_retry)
        noConnectionTv = mView.findViewById(R.id.error_tv)
        // Each label passes a _mm string resource and its plain counterpart to MmUtils.convert and
        // shows whatever that returns; every heading below uses the same pairing.
        noConnectionTv.text = MmUtils(
            activity!!.applicationContext
        ).convert(
            resources.getString(R.string.no_connection_str_mm),
            resources.getString(R.string.no_connection_str)
        )
        retryBtn.text = MmUtils(
            activity!!.applicationContext
        ).convert(
            resources.getString(R.string.retry_btn_str_mm),
            resources.getString(R.string.retry_btn_str)
        )
        certificateExplorePb = mView.findViewById(R.id.pb_certificate_explore)

        categoryTitle.text = MmUtils(context!!).convert(
            resources.getString(R.string.category_title_mm),
            resources.getString(R.string.category_title)
        )
        freeCourseTitle.text = MmUtils(context!!).convert(
            resources.getString(R.string.free_title_mm),
            resources.getString(R.string.free_title)
        )
        freeCourseDescription.text = MmUtils(context!!).convert(
            resources.getString(R.string.free_description_mm),
            resources.getString(R.string.free_description)
        )
        recommendCourseTitle.text = MmUtils(context!!).convert(
            resources.getString(R.string.recommend_title_mm),
            resources.getString(R.string.recommend_title)
        )
        popularCourseTitle.text = MmUtils(context!!).convert(
            resources.getString(R.string.popular_title_mm),
            resources.getString(R.string.popular_title)
        )

        // Reload the fragment by detaching and re-attaching it
        retryBtn.setOnClickListener {
            // After the detach and attach commit, the library destroys the view and builds it
            // again, so onCreateView runs again, reads the token again and re-sends all three
            // requests.
            val mFrg: FragmentManager? = fragmentManager
            val mFragmentTransaction: FragmentTransaction = mFrg!!.beginTransaction()
            mFragmentTransaction.detach(this@ExploreCertificateCourseFragment)
                .attach(this@ExploreCertificateCourseFragment)
                .commit()
        }

        // The three calls are enqueued one after another and run asynchronously, so their
        // callbacks can arrive in any order; only the category callback changes which layout is
        // visible.
        loadDataCategoryList()
        loadDataRecommendCourseList()
        loadDataPopularCourseList()

    }

    /**
     * Fetches the categories. Its outcome alone decides between the data and retry layouts, so a
     * failure here hides the whole screen even if the other two lists load.
     */
    private fun loadDataCategoryList() {

        val service = ELearningApi.create(context!!)
        service.getCertificateCategories("Bearer $token")
            .enqueue(object : retrofit2.Callback<Categories> {
                override fun onFailure(call: Call<Categories>, t: Throwable) {
                    // Switches to the retry frame first, then hands the throwable to
                    // loadApiResponseFail if the fragment still has a context.
                    loadApiFailUi()
                    if (context != null) loadApiResponseFail(context!!, t)
                }

                override fun onResponse(call: Call<Categories>, response: Response<Categories>) {
                    if (response.isSuccessful) {

                        val data = response.body()!!.data

                        val categoryAdapter = CertificateCategoryAdapter(data, true)
                        // Two spans with horizontal orientation lay items out in two rows that
                        // scroll sideways. For example, 5 categories fill 3 columns, and the last
                        // column holds a single item.
                        val layoutManager: GridLayoutManager =
                            GridLayoutManager(activity, 2, RecyclerView.HORIZONTAL, false)
                        with(categoryRv) {
                            setLayoutManager(layoutManager)
                            hasFixedSize()
                            setAdapter(categoryAdapter)
                        }
                        // Reveals the data layout only after the adapter has been set.
                        loadApiSuccessUi()
                    } else {
                        loadApiFailUi()
                        // The when takes the first matching branch. A 500 or 429 is only logged,
                        // even if it carries an error body. Any other failed code with a body,
                        // such as a 401, goes to checkTokenExpired along with the code.
                        when {
                            response.raw().code() == 500 -> DebuggingLog.logError(
                                "${TAG}Server response is failed."
                            )

                            response.raw().code() == 429 -> DebuggingLog.logError(
                                "${TAG}Server response is failed."
                            )

                            response.errorBody() != null -> {
                                val responseBody: ResponseBody? = response.errorBody()
                                // ResponseBody.string() reads the body to its end and closes it,
                                // so the error text can be read only once and is kept in errMsg.
                                val errMsg = responseBody!!.string()
                                context?.let { checkTokenExpired(it, errMsg, response.code()) }
                            }
                        }
                    }
                }

            })
    }

    /**
     * Fetches the recommended courses. Unlike the category load it never switches layouts, so a
     * failed response leaves the screen as it is.
     */
    private fun loadDataRecommendCourseList() {

        val service = ELearningApi.create(context!!)
        service.getCertificateRecommendedCourses("Bearer $token")
            .enqueue(object : retrofit2.Callback<RecommendedCourses> {
                override fun onFailure(call: Call<RecommendedCourses>, t: Throwable) {
                    if (context != null) loadApiResponseFail(context!!, t)
                }

                override fun onResponse(
                    call: Call<RecommendedCourses>, response: Response<RecommendedCourses>
                ) {
                    if (response.isSuccessful) {
                        if (response.body()?.data == null) throw NullPointerException()
                        // An empty list hides only the section heading; recommendRv is left with
                        // no adapter and so shows no items.
                        if (response.body()!!.data.isNotEmpty()) {

                            val data = response.body()?.data

                            // The fragment passes itself as the listener, so taps in this list
                            // reach the RecommendedCourse overloads of onItemClickedListener and
                            // onFavoriteListener below.
                            val recommendAdapter =
                                data?.let { CertificateRecommendAdapter(it, this@ExploreCertificateCourseFragment) }
                            // A single row that scrolls sideways, built with the RecyclerView's
                            // own context.
                            val layoutManager: LinearLayoutManager = LinearLayoutManager(
                                recommendRv.context!!, RecyclerView.HORIZONTAL, false
                            )
                            with(recommendRv) {
                                setLayoutManager(layoutManager)
                                hasFixedSize()
                                setAdapter(recommendAdapter)
                            }
                        } else recommendCourseTitle.visibility = View.GONE
                    } else {
                        // Same error routing as the category load, but the retry frame is not
                        // shown.
                        when {
                            response.raw().code() == 500 -> DebuggingLog.logError(
                                "${TAG}Server response is failed."
                            )

                            response.raw().code() == 429 -> DebuggingLog.logError(
                                "${TAG}Server response is failed."
                            )

                            response.errorBody() != null -> {
                                val responseBody: ResponseBody? = response.errorBody()
                                val errMsg = responseBody!!.string()
                                context?.let { checkTokenExpired(it, errMsg, response.code()) }
                            }
                        }
                    }
                }

            })
    }

    /**
     * Mirrors the recommended load for popular courses: the adapter reports clicks to the
     * PopularCourse overloads, and an empty list hides popularCourseTitle.
     */
    private fun loadDataPopularCourseList() {

        val service = ELearningApi.create(context!!)
        service.getCertificatePopularCourses("Bearer $token")
            .enqueue(object : retrofit2.Callback<PopularCourses> {
                override fun onFailure(call: Call<PopularCourses>, t: Throwable) {
                    if (context != null) loadApiResponseFail(context!!, t)
                }

                override fun onResponse(
                    call: Call<PopularCourses>, response: Response<PopularCourses>
                ) {
                    if (response.isSuccessful) {
                        if (response.body()?.data == null) throw NullPointerException()
                        if (response.body()!!.data.isNotEmpty()) {
                            val data = response.body()?.data

                            val popularCourseAdapter =
                                data?.let { CertificatePopularAdapter(it, this@ExploreCertificateCourseFragment) }
                            val layoutManager: LinearLayoutManager = LinearLayoutManager(
                                popularRv.context!!, RecyclerView.HORIZONTAL, false
                            )

                            with(popularRv) {
                                setLayoutManager(layoutManager)
                                hasFixedSize()
                                setAdapter(popularCourseAdapter)
                            }

                        } else popularCourseTitle.visibility = View.GONE

                    } else {
                        when {
                            response.raw().code() == 500 -> DebuggingLog.logError(
                                "${TAG}Server response is failed."
                            )

                            response.raw().code() == 429 -> DebuggingLog.logError(
                                "${TAG}Server response is failed."
                            )

                            response.errorBody() != null -> {
                                val responseBody: ResponseBody? = response.errorBody()
                                val errMsg = responseBody!!.string()
                                context?.let { checkTokenExpired(it, errMsg, response.code()) }
                            }
                        }
                    }
                }

            })
    }

    /**
     * Called only from the category load, on a network failure or a response that is not
     * successful.
     */
    private fun loadApiFailUi() {
        retryLayout.visibility = View.VISIBLE
        dataLayout.visibility = View.GONE
    }

    /**
     * Called only after a successful category response has filled categoryRv.
     */
    private fun loadApiSuccessUi() {
        retryLayout.visibility = View.GONE
        dataLayout.visibility = View.VISIBLE
    }

    /**
     * Opens the detail screen with the course stored under the key "popularCourse"; the
     * recommended overload uses "recommendedCourse", so the two course types arrive under
     * different keys.
     */
    override fun onItemClickedListener(popularCourse: PopularCourse) {
        val intent = Intent(requireActivity(), CertificateCourseDetailActivity::class.java)
        intent.putExtra("popularCourse", popularCourse)
        startActivity(intent)
    }

    /**
     * Sends a favorite request for the course id with a token read again from Pref. On success the
     * fragment reloads itself, so every list is fetched again.
     */
    override fun onFavoriteListener(popularCourse: PopularCourse) {
        var token = Pref(context!!).token
        val service = ELearningApi.create(context!!)
        service.doCertificateCourseFavorite(popularCourse.id.toString(), "Bearer $token")
            .enqueue(object : retrofit2.Callback<FavoriteStatus> {
                override fun onFailure(call: Call<FavoriteStatus>, t: Throwable) {

                    // The toast appears only when a context remains and no network is available.
                    // loadApiResponseFail still runs whenever a context remains, so both can
                    // happen for one failure.
                    if (context != null && !isNetworkAvailable(context!!)) Toast.makeText(
                        context!!,
                        MmUtils(context!!).convert(
                            context!!.resources.getString(R.string.no_connection_str_mm),
                            context!!.resources.getString(R.string.no_connection_str)
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                    if (context != null) loadApiResponseFail(context!!, t)
                }

                override fun onResponse(
                    call: Call<FavoriteStatus>, response: Response<FavoriteStatus>
                ) {
                    // On success the fragment rebuilds itself. If fragmentManager is null, as when
                    // the fragment is no longer attached, the handler returns and nothing is
                    // reloaded.
                    if (response.isSuccessful) {
                        val mFrg: FragmentManager? = fragmentManager
                        val mFragmentTransaction: FragmentTransaction = mFrg?.beginTransaction() ?: return
                        mFragmentTransaction.detach(this@ExploreCertificateCourseFragment)
                            .attach(this@ExploreCertificateCourseFragment)
                            .commit()
                    } else {
                        // Failed favorites follow the same routing as the loads: 500 and 429 are
                        // logged, and other codes with a body go to checkTokenExpired. The lists
                        // and layouts stay unchanged.
                        when {
                            response.raw().code() == 500 -> DebuggingLog.logError(
                                "${TAG}Server response is failed."
                            )

                            response.raw().code() == 429 -> DebuggingLog.logError(
                                "${TAG}Server response is failed."
                            )

                            response.errorBody() != null -> {
                                val responseBody: ResponseBody? = response.errorBody()
                                val errMsg = responseBody!!.string()
                                context?.let { checkTokenExpired(it, errMsg, response.code()) }
                            }
                        }
                    }
                }
            })

    }

    /**
     * Same as the popular overload, but the course is stored under "recommendedCourse".
     */
    override fun onItemClickedListener(recommendCourse: RecommendedCourse) {
        val intent = Intent(requireActivity(), CertificateCourseDetailActivity::class.java)
        intent.putExtra("recommendedCourse", recommendCourse)
        startActivity(intent)
    }

    /**
     * Same request and reload as the popular favorite handler, keyed by the recommended course's
     * id.
     */
    override fun onFavoriteListener(recommendCourse: RecommendedCourse) {
        var token = Pref(context!!).token
        val service = ELearningApi.create(context!!)
        service.doCertificateCourseFavorite(recommendCourse.id.toString(), "Bearer $token")
            .enqueue(object : retrofit2.Callback<FavoriteStatus> {
                override fun onFailure(call: Call<FavoriteStatus>, t: Throwable) {

                    // For recommended courses the offline toast shows when no network is available;
                    // the throwable is then passed to loadApiResponseFail as long as a context remains.
                    if (context != null && !isNetworkAvailable(context!!)) Toast.makeText(
                        context!!,
                        MmUtils(context!!).convert(
                            context!!.resources.getString(R.string.no_connection_str_mm),
                            context!!.resources.getString(R.string.no_connection_str)
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                    if (context != null) loadApiResponseFail(context!!, t)

                }

                override fun onResponse(
                    call: Call<FavoriteStatus>, response: Response<FavoriteStatus>
                ) {
                    // Same rebuild on success as the popular handler; a null fragmentManager ends
                    // the handler with no reload.
                    if (response.isSuccessful) {
                        val mFrg: FragmentManager? = fragmentManager
                        val mFragmentTransaction: FragmentTransaction = mFrg?.beginTransaction() ?: return
                        mFragmentTransaction.detach(this@ExploreCertificateCourseFragment)
                            .attach(this@ExploreCertificateCourseFragment)
                            .commit()
                    } else {
                        when {
                            response.raw().code() == 500 -> DebuggingLog.logError(
                                "${TAG}Server response is failed."
                            )

                            response.raw().code() == 429 -> DebuggingLog.logError(
                                "${TAG}Server response is failed."
                            )

                            response.errorBody() != null -> {
                                val responseBody: ResponseBody? = response.errorBody()
                                val errMsg = responseBody!!.string()
                                context?.let { checkTokenExpired(it, errMsg, response.code()) }
                            }
                        }
                    }
                }
            })
    }

}
