/*
 * Shows the signed-in user's recently watched videos, bought courses and downloaded courses as
 * three horizontal lists, each fed by its own view model. initializeComponent binds the views and
 * adapters, then starts one observer per source. A non-empty list makes that section visible,
 * while an empty one adds to the shared dataCount, and the no-data text appears once that count
 * reaches three. The fragment is also the click listener for the recent and downloaded adapters:
 * playing a recent video fetches its URL before opening the player, tapping a downloaded course
 * opens its video list, and deleting one removes its files and rows after a confirmation.
 */
package com.evvirio.aungmyin.ui.fragments

import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.adapters.BuyCourseAdapter
import com.evvirio.aungmyin.adapters.OnVideoPlayListener
import com.evvirio.aungmyin.adapters.RecentVideoAdapter
import com.evvirio.aungmyin.database.DownloadVideoViewModel
import com.evvirio.aungmyin.database.DownloadVideoViewModelFactory
import com.evvirio.aungmyin.database.DownloadedVideoAdapter
import com.evvirio.aungmyin.database.OnDownloadedVideoClickListener
import com.evvirio.aungmyin.events.DownloadVideoDeleteEvent
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.ui.activities.DownloadedVideoListActivity
import com.evvirio.aungmyin.ui.activities.VideoPlayActivity
import com.evvirio.aungmyin.utils.DebuggingLog
import com.evvirio.aungmyin.utils.MmUtils
import com.evvirio.aungmyin.utils.Pref
import com.evvirio.aungmyin.utils.checkTokenExpired
import com.evvirio.aungmyin.utils.getOkText
import com.evvirio.aungmyin.utils.loadApiResponseFail
import com.evvirio.aungmyin.viewmodels.BuyCoursesViewModel
import com.evvirio.aungmyin.viewmodels.BuyCoursesViewModelFactory
import com.evvirio.aungmyin.viewmodels.RecentVideosViewModel
import com.evvirio.aungmyin.viewmodels.RecentVideosViewModelFactory
import com.evvirio.aungmyin.viewobjects.CertificateCourseDetail
import com.evvirio.aungmyin.viewobjects.DataLoadState
import com.evvirio.aungmyin.viewobjects.DownloadVideoObject
import com.evvirio.aungmyin.viewobjects.RecentVideo
import com.evvirio.aungmyin.viewobjects.VideoPathModel
import java.io.File
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyCoursesFragment : Fragment(), OnDownloadedVideoClickListener, OnVideoPlayListener {

    private lateinit var tvNoData:TextView
    /**
     * Shared by the three list observers and reset to 0 in initializeComponent. It counts empty
     * emissions, not distinct sources, so one source that emits an empty list twice adds 2.
     */
    private var dataCount=0
    /**
     * Used when opening the downloaded list, while the play path uses 100. Both calls go through
     * the host activity's startActivityForResult, so results reach the activity's
     * onActivityResult, not this fragment's.
     */
    private  val VIDEO_PLAY_BACK_REQUEST=110
    private lateinit var tvRecentTitle:TextView
    private lateinit var tvBuyingCoursesTitle:TextView
    private lateinit var rvRecentVideos:RecyclerView
    private lateinit var rvBuyingCourses:RecyclerView
    private lateinit var rvDownloadingCourses:RecyclerView
    private lateinit var viewModel:DownloadVideoViewModel
    /**
     * Starts as an empty list in initializeComponent and later holds a copy of the latest
     * non-empty downloads list.
     */
    private lateinit var downloadedVideos:List<DownloadVideoObject>
    /**
     * Read in onCreateView before initializeComponent runs, because submitDataIntoRecentAdapter
     * passes it to the recent-videos factory.
     */
    private lateinit var token:String
    private lateinit var fragmentActivity:FragmentActivity
    private lateinit var pbMyCourse:ProgressBar
    private lateinit var tvDownloadingCoursesTitle:TextView

    //Adapter Setup
    private lateinit var recentAdapter:RecentVideoAdapter
    private lateinit var buyCoursesAdapter:BuyCourseAdapter
    private lateinit var downloadCoursesAdapter:DownloadedVideoAdapter

    //overriden function
    override fun onVideoDeleted(video: DownloadVideoObject) {
        // The dialog is not cancelable, so only "Yes" or "No" closes it; "No" has a null listener
        // and just dismisses.
        AlertDialog.Builder(context!!)
            .setCancelable(false)
            .setMessage("Are you sure you want to delete this course?")
            .setNegativeButton("No",null)
            .setPositiveButton("Yes",object:DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface?, i: Int) {
                    // With this fragment as owner and the same class, the provider returns the
                    // instance already created in setDataIntoDownloadVideosListView rather than a
                    // new one.
                    val model=ViewModelProviders.of(this@MyCoursesFragment,
                        DownloadVideoViewModelFactory(activity!!.application)).get(DownloadVideoViewModel::class.java)
                    // The observer removes itself after the first list, so each "Yes" tap reads the
                    // downloads once.
                    val allVideos=model.getAllVideos(Pref(context!!).userCode!!)
                    allVideos.observe(this@MyCoursesFragment,object:Observer<List<DownloadVideoObject>>{
                        override fun onChanged(list: List<DownloadVideoObject>?) {
                            allVideos.removeObserver(this)
                            // An empty list deletes nothing and posts no event.
                            if(list!!.isNotEmpty())
                            {
                                for(item in list)
                                {
                                    // Every stored video with the clicked course name is matched:
                                    // its file is removed, and the rows go by course name.
                                    if(item.courseName==video.courseName)
                                    {
                                        // For a course with three stored videos, this deletes
                                        // three files, one per matching item's path.
                                        deleteDownloadVideos(item.videoUrl)
                                        // Runs once per matching item, each time with the clicked
                                        // video, so a three-video course makes three identical
                                        // calls.
                                        model.deleteVideosByCourseName(video)
                                    }
                                }

                                // Posted once after the loop whenever the list was non-empty, even
                                // if no item matched the course name.
                                EventBus.getDefault().post(DownloadVideoDeleteEvent())
                            }
                        }
                    })
            }
        }).show()
    }
    /**
     * The target file is deleted only when the documents/data folder under the app's files
     * directory exists. The given path itself is not checked to lie inside that folder.
     */
    fun deleteDownloadVideos(video:String)
    {
        val filePath=File(context!!.getFilesDir(),"documents/data")
        if(filePath.exists()) {
            val files=filePath.listFiles()
            for(file in files)
            {
            }
            // The stored videoUrl is used directly as a file path. The boolean result of delete is
            // not checked.
            val videoFile=File(video)
            if(videoFile.exists())
               videoFile.delete()
        }
    }
    /**
     * A type of 0 does nothing. Type 2 asks getBuyVideoUrl for a URL, and any other non-zero type
     * asks getVideoUrl. Both send the token as "Bearer " plus the saved token.
     */
    override fun videoPlayClicked(video: RecentVideo) {
        val token=Pref(context!!).token
        var call:Call<VideoPathModel>?=null
        if(video.type!=0)
        {
            if(video.type==2)
            {
                call=ELearningApi.create(context!!).getBuyVideoUrl(token = "Bearer "+token,id = video.id!!)
            }
            else
                call=ELearningApi.create(context!!).getVideoUrl(token = "Bearer "+token,id = video.id!!)

            // The call runs asynchronously, so its callbacks can arrive after the fragment has
            // detached. That is why both callbacks check context for null first.
            call.enqueue(object:Callback<VideoPathModel>{
                override fun onFailure(call: Call<VideoPathModel>, t: Throwable) {
                    if(context!=null)
                      loadApiResponseFail(context = context!!,t = t)
                }

                override fun onResponse(
                    call: Call<VideoPathModel>,
                    response: Response<VideoPathModel>
                ) {
                    // Returning early keeps the many context!! uses below from throwing after
                    // detach.
                    if(context==null)
                        return
                    if(response.isSuccessful)
                    {
                        if(response.body()!=null)
                        {
                            // Only assigned in the error branch, where it becomes the dialog
                            // message.
                            val errorText:String?
                            if(response.body()?.video!=null)
                            {
                                val url=response.body()?.video
                                if(url!=null)
                                {
                                    // Passes the URL, id, saved progress, a title chosen by
                                    // MmUtils between the Myanmar and English names, and a file
                                    // name made from the name plus ".mp4" (for example "Intro"
                                    // becomes "Intro.mp4"). is_certificate_course is set true only
                                    // for type 2.
                                    val intent= Intent(context,VideoPlayActivity::class.java)
                                    intent.putExtra("video_url",url)
                                    intent.putExtra("video_id",video.id!!)
                                    intent.putExtra("current_progress",video.currentProgress as Serializable)
                                    intent.putExtra("video_title",MmUtils(context!!).convert(video.nameMm,video.name!!))
                                    intent.putExtra("download_video_name",video.name+".mp4")
                                    if(video.type==2)//for certificate course
                                       intent.putExtra("is_certificate_course",true)
                                    else
                                       intent.putExtra("is_certificate_course",false)

                                    // Started on the activity with request code 100, so the
                                    // player's result goes to the activity.
                                    activity?.startActivityForResult(intent,100)
                                }
                                else
                                    Toast.makeText(context!!,"Video does not exist!",Toast.LENGTH_LONG).show()
                            }
                            else if(response.body()?.error!=null)
                            {
                                // The two known server messages map to localized string resources.
                                // Any other error text is passed through convert with an empty
                                // first argument and the server's own text second.
                                errorText=when(response.body()?.error!!){
                                    "Please Buy to see this video"->MmUtils(context!!).convert(context!!.resources.getString(R.string.un_bought_user),context!!.resources.getString(R.string.un_bought_user_en))
                                    "Please subscribe to see this video"->MmUtils(context!!).convert(context!!.resources.getString(R.string.unsubscribe_user),context!!.resources.getString(R.string.unsubscribe_user_en))
                                    else->MmUtils(context!!).convert("",response.body()?.error!!)
                                }
                                AlertDialog.Builder(context!!)
                                    .setCancelable(false)
                                    .setMessage(errorText)
                                    .setPositiveButton(getOkText(context!!),object:DialogInterface.OnClickListener{
                                        override fun onClick(di: DialogInterface?, i: Int) {
                                            di?.dismiss()
                                        }
                                    }).show()
                            }
                        }
                    }
                    else
                    {
                        // Statuses 500, 404 and 429 are only logged. Any other failure with an
                        // error body sends the body text and status code to checkTokenExpired; for
                        // example, a 401 with a body goes there.
                        if(response.raw().code()==500)
                        {
                            DebuggingLog.logError("Server response+is failed.")
                        }
                        else if(response.raw().code()==404)
                        {
                            DebuggingLog.logError("Server response " +" is failed.")
                        }
                        else if(response.raw().code()==429)
                        {
                            DebuggingLog.logError("Server response + is failed.")
                        }
                        else if(response.errorBody()!=null)
                        {
                            checkTokenExpired(context!!,response.errorBody()!!.string()!!,response.code())
                        }
                    }
                }

            })
        }

    }
    /**
     * Opens the list of videos for the tapped course, keyed by its course name.
     */
    override fun onVideoClicked(video: DownloadVideoObject) {
        var intent= Intent(context!!, DownloadedVideoListActivity::class.java)
        intent.putExtra("course_name",video.courseName)
        activity?.startActivityForResult(intent,VIDEO_PLAY_BACK_REQUEST)
    }

    /**
     * Hides the action bar title and reads the token before inflating, since initializeComponent
     * needs it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(false)
        token=Pref(activity!!).token
        val view= inflater.inflate(R.layout.fragment_my_courses, container, false)
        initializeComponent(view)
        return  view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host is not a FragmentActivity.
        fragmentActivity=context as FragmentActivity
    }
    private fun initializeComponent(view: View)
    {
        tvNoData=view.findViewById(R.id.tv_no_data)
        tvRecentTitle=view.findViewById(R.id.tv_recent_title)
        tvBuyingCoursesTitle=view.findViewById(R.id.tv_buying_course_title)
        tvDownloadingCoursesTitle=view.findViewById(R.id.tv_downloading_course_title)
        rvRecentVideos=view.findViewById(R.id.rv_recent_videos)
        rvBuyingCourses=view.findViewById(R.id.rv_buying_courses)
        rvDownloadingCourses=view.findViewById(R.id.rv_downloading_courses)
        pbMyCourse=view.findViewById(R.id.pb_my_course)

        //Download video reset list
        downloadedVideos= mutableListOf<DownloadVideoObject>()
        dataCount=0

        tvRecentTitle.text=MmUtils(activity!!).convert(resources.getString(R.string.recent_title_mm),resources.getString(R.string.recent_title_en))
        tvBuyingCoursesTitle.text=MmUtils(activity!!).convert(resources.getString(R.string.buying_courses_title_mm),resources.getString(R.string.buying_courses_title_en))
        tvDownloadingCoursesTitle.text=MmUtils(activity!!).convert(resources.getString(R.string.downloaded_courses_title_mm),resources.getString(R.string.downloaded_courses_title_en))
        // Each label gets the Myanmar or English string through MmUtils.convert, using the same
        // pattern as the titles above.
        tvNoData.text=MmUtils(context!!).convert(context!!.resources.getString(R.string.empty_data_mm),context!!.resources.getString(R.string.empty_data))

        //Adapter Initialization
        // The fragment itself handles play clicks, through OnVideoPlayListener.
        recentAdapter=RecentVideoAdapter(this)
        // Unlike the other two adapters, this one is built without a listener argument.
        buyCoursesAdapter= BuyCourseAdapter()

        downloadCoursesAdapter= DownloadedVideoAdapter(this)

        //Setup Recycler View
        rvRecentVideos.hasFixedSize()
        rvRecentVideos.layoutManager=LinearLayoutManager(activity!!,LinearLayoutManager.HORIZONTAL,false)
        rvRecentVideos.setAdapter(recentAdapter)

        rvBuyingCourses.hasFixedSize()
        rvBuyingCourses.layoutManager=LinearLayoutManager(activity!!,LinearLayoutManager.HORIZONTAL,false)
        rvBuyingCourses.setAdapter(buyCoursesAdapter)

        rvDownloadingCourses.hasFixedSize()
        rvDownloadingCourses.layoutManager=LinearLayoutManager(rvDownloadingCourses.context,LinearLayoutManager.HORIZONTAL,false)
        rvDownloadingCourses.setAdapter(downloadCoursesAdapter)

        //submit data into recnet adapter
        submitDataIntoRecentAdapter()

        submitDataIntoBuyCourseAdapter()

        // All three loaders start after the adapters are attached, so a fast first emission always
        // finds its adapter ready.
        setDataIntoDownloadVideosListView()
    }
    private fun submitDataIntoBuyCourseAdapter()
    {
        val buyingCourseModel=ViewModelProviders.of(this,BuyCoursesViewModelFactory(activity!!)).get(BuyCoursesViewModel::class.java)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed; a new
        // view adds a fresh one.
        buyingCourseModel.getCourses(activity!!).observe(viewLifecycleOwner,object:Observer<PagedList<CertificateCourseDetail>>{
            override fun onChanged(list: PagedList<CertificateCourseDetail>?) {
                if(list!!.isNotEmpty())
                {
                    rvBuyingCourses.visibility=View.VISIBLE
                    tvBuyingCoursesTitle.visibility=View.VISIBLE
                    buyCoursesAdapter.submitList(list)
                }
                else
                {
                    //count empty sources; show "no data" once all three are empty
                    dataCount+=1
                    // Only an exact count of 3 triggers this. Of the three sources, only this path
                    // also hides the progress bar at that point.
                    if(dataCount==3)
                    {
                       tvNoData.visibility=View.VISIBLE
                       pbMyCourse.visibility=View.GONE
                    }
                }
            }
        })
        // FAILED hides the bar and shows a toast, LOADED only hides the bar, and any other state
        // leaves it unchanged.
        buyingCourseModel.dataLoadState.observe(viewLifecycleOwner,object:Observer<DataLoadState>{
            override fun onChanged(state: DataLoadState?) {
                if(state==DataLoadState.FAILED)
                {
                    pbMyCourse.visibility=View.GONE
                    Toast.makeText(context!!,"Cannot get buying courses.",Toast.LENGTH_LONG).show()
                }
                else if(state==DataLoadState.LOADED)
                {
                    pbMyCourse.visibility=View.GONE
                }
            }
        })
    }

    private fun setDataIntoDownloadVideosListView()
    {
        val application: Application = activity!!.application
        viewModel = ViewModelProviders.of(this,DownloadVideoViewModelFactory(application)).get(DownloadVideoViewModel::class.java)

        //get the logined user code
        val userCode=Pref(context!!).userCode!!

        // The displayed list comes from getAllCourse, while the delete path in onVideoDeleted
        // reads getAllVideos for the same user code.
        viewModel.getAllCourse(userCode).observe(viewLifecycleOwner,object:Observer<List<DownloadVideoObject>>{
            override fun onChanged(list: List<DownloadVideoObject>?) {
                if(list!!.isNotEmpty())
                {
                    tvDownloadingCoursesTitle.visibility=View.VISIBLE
                    rvDownloadingCourses.visibility=View.VISIBLE
                    downloadCoursesAdapter.submitList(list)
                    // Stores a copy, so later changes to the emitted list do not affect
                    // downloadedVideos.
                    downloadedVideos=list.toList()
                    // Non-empty local downloads hide the progress bar even if the remote lists are
                    // still loading.
                    pbMyCourse.visibility=View.GONE

                }
                else
                {
                    dataCount+=1
                    if(dataCount==3)
                    {
                        // Unlike the bought-courses path, reaching 3 here leaves the progress bar
                        // as it is.
                        tvNoData.visibility=View.VISIBLE
                    }
                }
            }
        })
    }
    private fun submitDataIntoRecentAdapter()
    {
        // The factory receives the token read in onCreateView. With this fragment as owner, the
        // same view model is reused on later calls.
        val recentModel=ViewModelProviders.of(this,RecentVideosViewModelFactory(activity!!,token)).get(RecentVideosViewModel::class.java)
        recentModel.recentVideos.observe(viewLifecycleOwner,object: Observer<PagedList<RecentVideo>> {
            override fun onChanged(list: PagedList<RecentVideo>?) {
                if(list!!.isNotEmpty()) {
                    tvRecentTitle.visibility=View.VISIBLE
                    rvRecentVideos.visibility=View.VISIBLE
                    recentAdapter.submitList(list)
                }
                else
                {
                    dataCount+=1
                    if(dataCount==3)
                      // The no-data text shows when this source's empty emission is the third
                      // counted one.
                      tvNoData.visibility=View.VISIBLE
                }
            }
        })

        // Same handling as for bought courses, with a toast worded for recent videos on failure.
        recentModel.dataLoadState.observe(viewLifecycleOwner,object:Observer<DataLoadState>{
            override fun onChanged(state: DataLoadState?) {
                if(state==DataLoadState.FAILED)
                {
                    pbMyCourse.visibility=View.GONE
                    Toast.makeText(context!!,"Cannot get recent videos.",Toast.LENGTH_LONG).show()
                }
                else if(state==DataLoadState.LOADED)
                {
                    pbMyCourse.visibility=View.GONE
                }
            }
        })
    }
}
