/*
 * Handles the video button. A downloaded lecture stops the audio service and plays locally;
 * otherwise the video URL is fetched and VideoUrlCallback handles the reply.
 */
package com.evvirio.aungmyin.ui.activities

import android.view.View
import com.evvirio.aungmyin.network.ELearningApi
import com.evvirio.aungmyin.utils.avoidDoubleClicks
import com.evvirio.aungmyin.utils.showLoadingDialog
import com.evvirio.aungmyin.viewobjects.VideoPathModel
import retrofit2.Call

class VideoButtonClickListener(val activity: LectureDetailActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.videoBtn.avoidDoubleClicks()
        if (activity.isDownloadedVideo){
            activity.audioExoPlayerService?.stopSelf()
            activity.audioPlayerView.visibility=View.GONE
            activity.playDownloadedVideo()
        }else{
            // The loading dialog stays up and the button stays disabled until VideoUrlCallback
            // hides and re-enables them.
            var tempVideoDialog=activity.showLoadingDialog("Loading")
            activity.videoBtn.isEnabled=false
            var call:Call<VideoPathModel> ?=null
            // Certificate courses use the buy-video endpoint; both calls send the bearer token and
            // need a non-null lecture id.
            call=if (activity.isCertificateCourse){
                ELearningApi.create(activity)
                    .getBuyVideoUrl("Bearer "+activity.token,activity.lecture.id!!)
            }else{
                ELearningApi.create(activity)
                    .getVideoUrl("Bearer "+activity.token,activity.lecture.id!!)
            }
            call.enqueue(VideoUrlCallback(this,tempVideoDialog))
        }
    }


}
