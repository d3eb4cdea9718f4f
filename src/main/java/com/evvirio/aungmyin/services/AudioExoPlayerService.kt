/*
 * Runs audio playback as a started and bound Android service around a single ExoPlayer that reads
 * through a download cache and shows a media notification. Start commands deliver the audio item
 * and the course details as intent extras. Bound clients reach the service through LocalBinder and
 * call getPlayerInstance, which builds the player from whatever item is known at that moment. Once
 * a player exists, a start command carrying a different url prepares it again. The notification
 * keeps the service in the foreground, and its tap intent rebuilds the detail screen from the
 * stored extras; the end of playback, a cancelled notification or destruction releases the player.
 */
package com.evvirio.aungmyin.services

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.activities.LectureDetailActivity
import com.evvirio.aungmyin.utils.DownloadUtil
import com.evvirio.aungmyin.viewobjects.Audio
import com.evvirio.aungmyin.viewobjects.Lecture
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.io.Serializable

/**
 * Implements Player.EventListener only to react to the end of playback; startPlayer registers it
 * on each player it builds.
 */
class AudioExoPlayerService : Service(), Player.EventListener {
    private val mBinder = LocalBinder()
    private var playerNotificationManager: PlayerNotificationManager? = null
    /**
     * Passed to PlayerNotificationManager and, through onNotificationPosted, to startForeground,
     * so both refer to the same notification.
     */
    private val PLAYBACK_NOTIFICATION_ID = 1
    private val PLAYBACK_CHANNEL_ID = "PLAYBACK_CHANNEL_ID"

    /**
     * Current audio item: its url feeds the media source, and its title and teacher feed the
     * notification text. It stays null until a start command carries an "audio" extra.
     */
    private var item: Audio? = null

    lateinit var lecture: Lecture

    private var courseType: Int? = null
    private var courseId: Long = 1
    private lateinit var courseName: String
    private var lectures = ArrayList<Lecture>()
    private var purchaseCourse: Int? = null

    private var isCertificateCourse = false 

    /**
     * These fields are filled only from start command extras, and the notification's tap intent
     * reads every one of them, so each must have been delivered before that intent is built.
     */
    private lateinit var courseNameEn: String
    private lateinit var courseNameMm: String
    private lateinit var categoryNameEn: String
    private lateinit var categoryNameMm: String
    private lateinit var trainerName: String
    private lateinit var trainerNameMm: String
    private lateinit var imageUrl: String


    /**
     * Null until getPlayerInstance first builds it, and set back to null by releasePlayer, so the
     * next access builds a fresh player.
     */
    private var exoPlayer: ExoPlayer? = null

    // Starts the player lazily on first access
    fun getPlayerInstance(): ExoPlayer {
        // The media source is first built from the item known at this moment; an "audio"
        // extra arriving later with a different url is prepared in onStartCommand.
        if (exoPlayer == null) {
            startPlayer()
        }

        return exoPlayer!!
    }

    /**
     * Each extra is applied on its own, so a command updates only the fields whose keys it carries
     * and leaves the rest as before. START_STICKY asks the system to recreate the service after it
     * is killed; the intent passed then can be null, and the let block skips everything.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            if (it.hasExtra("audio")) {
                val newItem = intent.extras!!.get("audio") as Audio
                // With no previous item, any new url counts as changed: for example "a.mp3"
                // compared with null gives true.
                val changed = newItem.url != item?.url
                this.item = newItem
                // Without a player, nothing is prepared here; the stored item is used when
                // getPlayerInstance builds the player.
                if (exoPlayer != null && changed) prepareCurrentItem()
            }
            intent.extras?.run {
                if (intent.hasExtra("lectures")) {
                    lecture = intent.extras!!.get("lectures") as Lecture
                }

                if (intent.hasExtra("course_name")) {
                    courseName = intent.extras!!.getString("course_name")!!
                }

                if (it.hasExtra("course_type")) {
                    // getInt with default 0 yields 0 when the extra holds a value that is not an
                    // Int.
                    courseType = intent.extras!!.getInt("course_type", 0)
                }

                if (it.hasExtra("next_lectures")) {
                    // Lectures are replaced, so each start command carrying "next_lectures"
                    // supersedes the earlier list.
                    lectures.clear()
                    lectures.addAll(intent.extras!!.get("next_lectures") as ArrayList<Lecture>)
                }

                if (it.hasExtra("course_id")) {
                    // The cast requires a Long extra; an Int value fails with ClassCastException.
                    courseId = intent.extras!!.get("course_id") as Long
                }

                if (it.hasExtra("purchase_course")) {
                    purchaseCourse = intent.extras!!.getInt("purchase_course")
                }

                if (it.hasExtra("is_certificate_course")) {
                    isCertificateCourse = it.extras!!.getBoolean("is_certificate_course")
                }

                if (it.hasExtra("course_name_en")) {
                    courseNameEn = intent.extras!!.getString("course_name_en")!!
                }

                if (it.hasExtra("course_name_mm")) {
                    courseNameMm = intent.extras!!.getString("course_name_mm")!!
                }

                if (it.hasExtra("category_name")) {
                    categoryNameEn = intent.extras!!.getString("category_name")!!
                }

                if (it.hasExtra("category_name_mm")) {
                    categoryNameMm = intent.extras!!.getString("category_name_mm")!!
                }

                if (it.hasExtra("trainer_name")) {
                    trainerName = intent.extras!!.getString("trainer_name")!!
                }

                if (it.hasExtra("trainer_name_mm")) {
                    trainerNameMm = intent.extras!!.getString("trainer_name_mm")!!
                }

                if (it.hasExtra("image_url")) {
                    imageUrl = intent.extras!!.getString("image_url")!!
                }

            }
        }

        return START_STICKY
    }

    /*
     * Initialise NotificationChannel with channelID,
     * And Set up PlayerNotificationManager to show current
     * playing media
     * */
    private fun startPlayer() {
        val url = item?.url ?: ""
        val context = applicationContext
        var uri = Uri.parse(url)

        var trackSelector: TrackSelector = DefaultTrackSelector()

        exoPlayer = SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build()

        val userAgent = Util.getUserAgent(context, getString(R.string.app_name))

        val dataSourceFactory = DefaultDataSourceFactory(context, userAgent)

        // The download cache wraps the default source. FLAG_IGNORE_CACHE_ON_ERROR makes reads go
        // to the upstream source when the cache fails, so cached audio plays from disk and the
        // rest streams.
        val cache = DownloadUtil.getCache(context)
        val cacheDataSourceFactory =
            CacheDataSourceFactory(
                cache, dataSourceFactory,
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR
            )


        val audioSource =
            ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(MediaItem.fromUri(uri))

        //build player
        exoPlayer!!.prepare(audioSource)
        // Playback starts as soon as enough of the source is buffered.
        exoPlayer!!.playWhenReady = true
        // Registering the service lets onPlayerStateChanged see STATE_ENDED.
        exoPlayer!!.addListener(this)

        // createWithNotificationChannel also creates the channel under the given name, so no
        // channel setup is done elsewhere.
        playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(
            context,
            PLAYBACK_CHANNEL_ID,
            R.string.playback_channel_name,
            PLAYBACK_NOTIFICATION_ID,
            object : PlayerNotificationManager.MediaDescriptionAdapter {
                override fun getCurrentContentTitle(player: Player): String {
                    // The non-null assertion requires an audio item whenever the notification is
                    // drawn.
                    return item!!.title
                }

                // Tapping the notification reopens LectureDetailActivity with the same extra keys
                // that onStartCommand reads, so the screen gets back the course context the
                // service was started with.
                override fun createCurrentContentIntent(player: Player): PendingIntent? {
                    val intent = Intent(context, LectureDetailActivity::class.java)

                    intent.putExtra("audio", item as Serializable?)
                    intent.putExtra("lectures", lecture as Serializable)
                    intent.putExtra("course_name", courseName)
                    intent.putExtra("course_type", courseType as Serializable?)
                    intent.putExtra("next_lectures", lectures as Serializable)
                    intent.putExtra("course_id", courseId)
                    intent.putExtra("purchase_course", purchaseCourse as Serializable?)

                    intent.putExtra("is_certificate_course", isCertificateCourse)

                    //from onStartCommand
                    intent.putExtra("course_name_en", courseNameEn)
                    intent.putExtra("course_name_mm", courseNameMm)
                    intent.putExtra("category_name", categoryNameEn)
                    intent.putExtra("category_name_mm", categoryNameMm)
                    intent.putExtra("trainer_name", trainerName)
                    intent.putExtra("trainer_name_mm", trainerNameMm)
                    intent.putExtra("image_url", imageUrl)

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // overwrites its extras each time the notification is rebuilt.
                    return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                }

                override fun getCurrentContentText(player: Player): String {
                    return item!!.teacher
                }

                override fun getCurrentLargeIcon(
                    player: Player,
                    callback: PlayerNotificationManager.BitmapCallback
                ): Bitmap? {
                    // Returning null shows no large icon, and the callback is never used.
                    return null
                }
            },


            object :
            PlayerNotificationManager.NotificationListener {
            // Each posted notification goes to startForeground, which keeps the service in the
            // foreground while playback runs.
            override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
                this@AudioExoPlayerService.startForeground(notificationId, notification)
            }

            // A user dismissal, or the cancel that setPlayer(null) triggers, tears down playback
            // and stops the service.
            override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
                releasePlayer()
                stopSelf()
            }
        })
        // Small icon shown in the notification
        playerNotificationManager!!.setSmallIcon(R.drawable.aungmyin_app_icon)

        // Connect the player to the notification
        playerNotificationManager!!.setPlayer(this.exoPlayer)
    }

    // Prepares the current item on the existing player through the same cached source; whether it
    // plays at once is left as the player had it
    private fun prepareCurrentItem() {
        val context = applicationContext
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, getString(R.string.app_name)))
        val cacheDataSourceFactory = CacheDataSourceFactory(
            DownloadUtil.getCache(context), dataSourceFactory,
            CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR
        )
        val audioSource = ProgressiveMediaSource.Factory(cacheDataSourceFactory)
            .createMediaSource(MediaItem.fromUri(Uri.parse(item?.url ?: "")))
        // Preparing with a new source replaces the old one and resets the position, so the new url
        // plays from its start.
        exoPlayer!!.prepare(audioSource)
    }

    override fun onBind(intent: Intent): IBinder? {
        // Every bind returns the same LocalBinder, through which clients reach this instance.
        return mBinder
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        // Releasing here removes the player and the notification even when the system destroys the
        // service directly.
        releasePlayer()
        stopSelf()
        super.onDestroy()
    }

    // Release any resources held by this instance
    private fun releasePlayer() {
        // The null check makes later calls do nothing once the player is gone; calls come from the
        // end of playback, the cancelled notification and onDestroy.
        if (exoPlayer != null) {
            // turn off the notifications
            playerNotificationManager!!.setPlayer(null)

            // setPlayer(null) calls onNotificationCancelled, which re-enters this method and may
            // already have released and cleared exoPlayer.
            exoPlayer?.release()
            exoPlayer = null
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Only STATE_ENDED is handled; buffering, ready and idle leave the service running. A
        // finished track releases the player, which also drops the notification, and then the
        // service stops.
        when (playbackState) {
            Player.STATE_ENDED -> {
                releasePlayer()
                stopSelf()
            }
        }
    }

    /**
     * Lets a bound client in the same process get the service instance and call getPlayerInstance
     * directly.
     */
    inner class LocalBinder : Binder() {
        val service: AudioExoPlayerService
            get() = this@AudioExoPlayerService
    }
}
