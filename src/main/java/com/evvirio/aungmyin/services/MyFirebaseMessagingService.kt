/*
 * Turns incoming push messages into tappable notifications that open a course screen.
 * onMessageReceived first ensures the notification channel exists, then hands any message with a
 * non-empty data payload to showNotification. showNotification reads that data map as JSON, picks
 * the target activity from "type", passes title and body through MmUtils.convert, optionally
 * downloads a large icon with loadBitmap, and posts the result. channelId is the shared link: the
 * channel created in createNotificationChannel must carry the same id the builder posts to.
 */
package com.evvirio.aungmyin.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.evvirio.aungmyin.R
import com.evvirio.aungmyin.ui.activities.CertificateCourseDetailActivity
import com.evvirio.aungmyin.ui.activities.CourseDetailActivity
import com.evvirio.aungmyin.utils.MmUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {
    val tag = MyFirebaseMessagingService::class.java.simpleName!!
    private val channelId = "channel_id"
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Runs before every post because on API 26+ a notification sent to a channel that does not
        // exist is not shown; re-creating an existing channel with the same id does not duplicate
        // it.
        createNotificationChannel()
        val data = remoteMessage.data
        // Only the data payload drives the notification; a message without data keys is logged and
        // dropped here.
        if (data.isEmpty()) {
            Log.d(tag, "Notification Data:: empty")
        } else {
            showNotification(remoteMessage)
        }
    }

    private fun showNotification(remoteMessage: RemoteMessage) {
        val notificationData = JSONObject(remoteMessage.data)
        // Stays 0 when the key is absent; data values arrive as strings, so getInt parses "5" to 5
        // but throws on a non-numeric value.
        var courseId: Int? = 0
        if (notificationData.has("course_id")) {
            courseId = notificationData.getInt("course_id")
        }
        var type = 0
        if (notificationData.has("type")) {
            type = notificationData.getInt("type")
        }
        // Type 1 opens CourseDetailActivity, type 2 opens CertificateCourseDetailActivity, and any
        // other value, including a missing type (0), yields an Intent with no target component.
        val intent: Intent = when (type) {
            1 -> {
                Intent(this, CourseDetailActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("course_id", courseId)
                }
            }
            2 -> {
                Intent(this, CertificateCourseDetailActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("course_id", courseId)
                }
            }
            else -> {
                Intent().apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }
        }
        // With FLAG_UPDATE_CURRENT, two notifications for course 5 with the same target activity
        // share one PendingIntent, and the newer extras overwrite the older.
        val pendingIntent = PendingIntent.getActivity(
                this, courseId ?: 0 /* Request code: one PendingIntent per course */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )

        var imageUrl: String? = null
        var desc: String? = null
        var title: String? = null

        if (notificationData.has("image")) {
            imageUrl = notificationData.getString("image")
        }
        if (notificationData.has("body")) {
            desc = MmUtils(this).convert(notificationData.getString("body"), notificationData.getString("body"))
        }
        if (notificationData.has("title")) {
            title = MmUtils(this).convert(notificationData.getString("title"), notificationData.getString("title"))
        }
        // Title and text stay null when their keys are missing.
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.aungmyin_app_icon_circle)
                .setContentTitle(title)
                .setContentText(desc)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(NotificationCompat.BigTextStyle().bigText(desc))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

        // The download runs synchronously before posting; a null bitmap simply leaves the
        // notification without a large icon.
        imageUrl?.let {
            notificationBuilder
                    .setLargeIcon(loadBitmap(it))
        }

        // Truncated milliseconds give each post its own id, so notifications stack rather than
        // replace each other; two posts in the same millisecond would share an id.
        val notificationId = System.currentTimeMillis().toInt()
        NotificationManagerCompat.from(this).notify(notificationId, notificationBuilder.build())
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName: CharSequence = getString(R.string.channel_name)
            val channelDescription = getString(R.string.channel_description)
            // With a channel, this importance governs display on API 26+, so the builder's
            // PRIORITY_HIGH only affects older devices.
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, channelName, importance).apply {
                description = channelDescription
            }
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Downloads the image at the given URL; returns null if it cannot be loaded.
     */
    private fun loadBitmap(path: String): Bitmap? {
        var input: InputStream? = null
        var bisr: BufferedInputStream? = null
        var bitmap: Bitmap? = null
        try {
            // A malformed URL, a network error or undecodable data all end with bitmap still null.
            val url = URL(path)
            val connection = url.openConnection()
            connection.connect()
            input = connection.getInputStream()
            bisr = BufferedInputStream(input, 8192)
            bitmap = BitmapFactory.decodeStream(bisr)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip closing
            // the other.
            try {
                bisr?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return bitmap
    }
}
