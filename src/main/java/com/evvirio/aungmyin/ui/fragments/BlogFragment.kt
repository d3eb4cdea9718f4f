/*
 * Shows a paged blog list fetched through ELearningApi with RxJava, inside a RecyclerView that
 * sits within a NestedScrollView. onCreateView inflates the layout and calls setupRecycler, which
 * builds the adapter and loads page 1. A scroll listener raises the page number and loads again
 * when the bottom is reached. The fields page, isLoading and blogList link the scroll listener,
 * callBlogList and the Rx callbacks. On a failed request the list is hidden and an error frame
 * appears, whose retry button rebuilds the fragment's view.
 */
package com.evvirio.aungmyin.ui.fragments

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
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
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.BlogAdapter
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.ui.activities.BlogDetailActivity
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.rec.BlogItemClickListener
import com.evvirio.aungmyin.viewobjects.BlogItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [BlogFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class BlogFragment : Fragment() {

    private lateinit var mBlogScrollView : NestedScrollView
    private lateinit var rvBlogList : RecyclerView
    private lateinit var mView : View
    private lateinit var pbBlog: ProgressBar
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Next page number sent to the API; setupRecycler resets it to 1 and the scroll listener
     * increments it before each further request.
     */
    private var page : Int = 1
    /**
     * Backing list handed to BlogAdapter, so every change here is followed by a notify call on
     * blogAdapter.
     */
    private lateinit var blogList: ArrayList<BlogItem>
    private val compositeDisposable = CompositeDisposable()
    /**
     * Lazy because requireContext throws until the fragment is attached, and the first use happens
     * in onCreateView or later.
     */
    private val myApiService: ELearningApi by lazy {
        ELearningApi.create(requireContext())
    }
    private val preference: Pref by lazy {
        Pref(requireContext())
    }
    private val mmUtils: MmUtils by lazy {
        MmUtils(requireContext())
    }
    private lateinit var blogAdapter: BlogAdapter
    /**
     * Set in doOnSubscribe and cleared in doFinally, so the scroll listener cannot start a second
     * request while one is running.
     */
    private var isLoading = false
    private var lastPage = 0
    private var currentPage = 0

    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_blog, container, false)

        mBlogScrollView = mView.findViewById(R.id.mScrollView)
        rvBlogList = mView.findViewById(R.id.rvBlogList)
        pbBlog = mView.findViewById(R.id.pbBlog)

        val errorBtn: AppCompatButton = mView.findViewById(R.id.retry_btn_feature)
        val errorTxt: TextView = mView.findViewById(R.id.error_txt_feature)

        errorTxt.text = mmUtils.convert(resources.getString(R.string.no_connection_str_mm), resources.getString(R.string.no_connection_str))
        errorBtn.text = mmUtils.convert(resources.getString(R.string.retry_btn_str_mm), resources.getString(R.string.retry_btn_str))

        // Retry by re-attaching the fragment, which rebuilds its view
        errorBtn.setOnClickListener {
            // Detaching and attaching in one transaction runs onCreateView again, so setupRecycler
            // starts over with page 1, an empty list and a new adapter.
            val ft = fragmentManager!!.beginTransaction()
            ft.detach(this).attach(this).commit()
        }
        setupRecycler()

        return mView
    }

    /**
     * Wires the list, starts the first request, and registers the bottom-of-scroll check that
     * drives paging.
     */
    private fun setupRecycler() {
        layoutManager = LinearLayoutManager(requireContext())
        page = 1

        rvBlogList.layoutManager = layoutManager
        // Nested scrolling is turned off so the outer NestedScrollView does the scrolling, which
        // is why paging is detected on the scroll view rather than on the RecyclerView.
        rvBlogList.isNestedScrollingEnabled = false
        ViewCompat.setNestedScrollingEnabled(rvBlogList, false)
        blogList = ArrayList()
        val blogClickListener: BlogItemClickListener = object :  BlogItemClickListener{
            override fun onBlogItemClicked(item: BlogItem, ivBlog: ImageView) {
                val intent = Intent(requireActivity(), BlogDetailActivity::class.java)
                intent.putExtra("blog", item as Serializable)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Shared-element transitions on the blog image, named "imageMain", are used only
                // on API 21 and later; older devices start the activity without them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val options = ActivityOptions.makeSceneTransitionAnimation(requireActivity(), ivBlog, "imageMain")
                    startActivity(intent, options.toBundle())
                } else {
                    startActivity(intent)
                }
            }
        }
        blogAdapter = BlogAdapter(blogList, blogClickListener)
        rvBlogList.adapter = blogAdapter
        callBlogList()
        // The bottom is reached when scrollY is at least the content height minus the viewport
        // height, for example content 3000 and viewport 1200 trigger at scrollY 1800 or more, and
        // only while scrolling down.
        mBlogScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
            if (v.getChildAt(v.childCount - 1) != null) {
                if (scrollY >= v.getChildAt(v.childCount - 1)
                        .measuredHeight - v.measuredHeight && scrollY > oldScrollY
                ) {
                    val totalItemCount: Int = layoutManager.itemCount
                    val pastVisibleItem: Int = layoutManager.findFirstVisibleItemPosition()
                    // With 10 items, first visible position 4 and 6 attached children, 6 + 4 >= 10
                    // counts as the end of the list.
                    if (layoutManager.childCount + pastVisibleItem >= totalItemCount) {
                        //end of scroll
                        if (blogAdapter.isMoreDataAvailable && !isLoading) {
                            page++
                            callBlogList()
                        }
                    }
                }
            }
        })
    }

    /**
     * Requests the current page and merges the result into blogList, so page must already be set
     * by the caller.
     */
    private fun callBlogList() {
        if(page >= 2) {
            // Placeholder item shown as a loading row while the next page is fetched
            blogList.add(BlogItem(null, null, null, null, null, null, null, null, true))
            // The placeholder is the last element, so its index is size - 1; the success or error
            // handler removes it again.
            blogAdapter.notifyItemInserted(blogList.size -1)
        }
        val queryParam : HashMap<String , String> = LinkedHashMap()
        queryParam["page"] = page.toString()
        // The stored token is sent with a "Bearer " prefix, and the page number goes as the "page"
        // query value.
        compositeDisposable.add(myApiService.getBlogList("Bearer " + preference.getToken(), queryParam)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { isLoading = true}
            .doAfterTerminate {}
            .doFinally {
                // doFinally runs after both success and error, re-enabling the scroll trigger and
                // hiding the progress bar.
                isLoading = false
                pbBlog.visibility = View.GONE
                rvBlogList.visibility = View.VISIBLE
            }
            .subscribe({
                // Page 1 has no placeholder, so its items are appended directly.
                if(page == 1) {
                    blogList.addAll(it.data!!)
                    blogAdapter.notifyDataChanged()
                    it.data!!.isEmpty()
                } else {
                    // Drops the loading placeholder before adding the new page.
                    blogList.removeAt(blogList.size - 1)
                    // Null data counts as zero items, which stops paging by setting
                    // isMoreDataAvailable to false.
                    if(it.data?.size ?: 0 != 0) {
                        blogList.addAll(it.data!!)
                    }
                    else {
                        Toast.makeText(requireContext(), "No More Data", Toast.LENGTH_LONG).show()
                        blogAdapter.isMoreDataAvailable = false
                    }
                    blogAdapter.notifyDataChanged()
                }
            }, {
                // After removeAt, size equals the placeholder's former index, so
                // notifyItemRemoved(size) points at the removed row.
                if(page >= 2) { blogList.removeAt(blogList.size - 1); blogAdapter.notifyItemRemoved(blogList.size) }
                pbBlog.visibility = View.GONE
                // The error frame is shown only when the list was visible at the time of the
                // failure.
                if(rvBlogList.visibility == View.VISIBLE) {
                    rvBlogList.visibility = View.GONE
                    val errorFrame = view!!.findViewById<RelativeLayout>(R.id.error_frame)
                    errorFrame.visibility = View.VISIBLE
                }
            }))
    }

    override fun onDestroyView() {
        // clear disposes pending requests so their callbacks stop touching views after the view is
        // gone, while the container stays usable when retry recreates the view.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment BlogFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            BlogFragment().apply {
                // These arguments are read back into param1 and param2 in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
