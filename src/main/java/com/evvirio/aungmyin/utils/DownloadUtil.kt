/*
 * Holds one ExoPlayer cache and one ExoPlayer DownloadManager for the whole process, each built
 * lazily on first request. getDownloadManager builds its manager on top of getCache, so downloads
 * and any reader of the cache share the same files. Both getters are synchronized on the object,
 * so two threads asking at once still get a single instance.
 */
package com.evvirio.aungmyin.utils

import android.content.Context

import com.evvirio.aungmyin.R
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util

import java.io.File
import java.util.concurrent.Executor

object DownloadUtil {
    private var downloadManager: com.google.android.exoplayer2.offline.DownloadManager? = null
    private var cache: Cache? = null

    @Synchronized
    fun getCache(context: Context): Cache {
        // SimpleCache allows one instance per directory, so this field must stay the only place
        // that creates it. NoOpCacheEvictor never removes entries, so the downloads folder grows
        // until content is removed explicitly.
        if (cache == null) {
            val downloadContentDirectory = File(context.getExternalFilesDir(null), "downloads")
            cache = SimpleCache(
                downloadContentDirectory,
                NoOpCacheEvictor()
            )
        }
        return cache as Cache
    }

    @Synchronized
    fun getDownloadManager(context: Context): com.google.android.exoplayer2.offline.DownloadManager? {
        if (downloadManager == null) {
            // Download state is stored in the ExoDatabaseProvider database. Runnable::run makes each
            // download task fetch its data on its own thread, as the 4-argument constructor does.
            downloadManager =
                com.google.android.exoplayer2.offline.DownloadManager(
                    context, ExoDatabaseProvider(context),
                    getCache(context),
                    DefaultDataSourceFactory(
                        context,
                        Util.getUserAgent(context, context.getString(R.string.app_name))
                    ),
                    Executor(Runnable::run)
                )
        }
        // Declared nullable, but after the block above it always holds a manager.
        return downloadManager
    }
}
