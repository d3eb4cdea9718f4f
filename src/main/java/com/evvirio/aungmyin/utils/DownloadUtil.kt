package com.evvirio.aungmyin.utils

import android.content.Context

import com.evvirio.aungmyin.R
import com.google.android.exoplayer2.offline.ProgressiveDownloadAction
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util

import java.io.File

object DownloadUtil {
    private var downloadManager: com.google.android.exoplayer2.offline.DownloadManager? = null
    private var cache: Cache? = null

    /**
     * Synchronized so all callers share one SimpleCache, since SimpleCache allows only one
     * instance per directory.
     */
    @Synchronized
    fun getCache(context: Context): Cache {
        if (cache == null) {
            val downloadContentDirectory = File(context.getExternalFilesDir(null), "downloads")
            // NoOpCacheEvictor never evicts, so content stays until it is removed.
            cache = SimpleCache(
                downloadContentDirectory,
                NoOpCacheEvictor()
            )
        }
        return cache as Cache
    }

    /**
     * Locks the same object as getCache, so the nested call re-enters the lock without blocking.
     */
    @Synchronized
    fun getDownloadManager(context: Context): com.google.android.exoplayer2.offline.DownloadManager? {
        if (downloadManager == null) {
            // Pending download actions are stored in this file and read back with the progressive
            // deserializer.
            val actionFile = File(context.getExternalCacheDir(), "actions")
            downloadManager =
                com.google.android.exoplayer2.offline.DownloadManager(
                    getCache(context),
                    DefaultDataSourceFactory(
                        context,
                        Util.getUserAgent(context, context.getString(R.string.app_name))
                    ),
                    actionFile,
                    ProgressiveDownloadAction.DESERIALIZER
                )
        }
        return downloadManager
    }
}
