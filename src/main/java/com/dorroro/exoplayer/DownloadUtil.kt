/*
 * Keeps one process-wide DownloadTracker over ExoPlayer's database-backed download index. The
 * tracker exposes every stored download keyed by the URI it was requested from, so a caller can
 * look up whether a stream has a local copy.
 */
package com.dorroro.exoplayer

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DefaultDownloadIndex
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadIndex

/**
 * The player's downloads (ExoPlayer's download index), for playing a downloaded copy of a stream.
 */
object DownloadUtil {
    private var tracker: DownloadTracker? = null

    /**
     * Synchronized so that concurrent first calls build only one tracker. The application context
     * keeps the database provider from holding on to an activity.
     */
    @Synchronized
    fun getDownloadTracker(context: Context): DownloadTracker =
        tracker ?: DownloadTracker(DefaultDownloadIndex(StandaloneDatabaseProvider(context.applicationContext)))
            .also { tracker = it }

    /** The downloads in [index], by the address they were downloaded from. */
    class DownloadTracker(private val index: DownloadIndex) {
        val downloads: Map<Uri, Download>
            get() = index.getDownloads().use { cursor ->
                val map = HashMap<Uri, Download>()
                // Each access to downloads opens a fresh cursor and reads the whole index on the
                // calling thread. When two downloads share a URI, the later row overwrites the
                // earlier one.
                while (cursor.moveToNext()) map[cursor.download.request.uri] = cursor.download
                map
            }
    }
}
