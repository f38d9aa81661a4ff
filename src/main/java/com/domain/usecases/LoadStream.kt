/*
 * Holds the per-search state that stream providers share: a cache of found streams keyed by
 * resolved URL, the set of URLs already passed on and an id counter. store and delete maintain the
 * cache. isDirectStream and contentLength read the headers of an HTTP response. The maps are
 * concurrent, so callers on different threads can store and delete at the same time.
 */
package com.domain.usecases

import com.domain.persistence.entities.StreamEntity
import com.domain.usecases.stream.provider.universal.UniversalProvider
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import okhttp3.OkHttpClient
import okhttp3.Response
import user.UserProfile

/**
 * The state of one stream search (a new one for each screen): the scrapers to run, the streams
 * stored so far and the URLs already passed on.
 */
class LoadStream @Inject constructor(
    val client: OkHttpClient,
    val provider: UniversalProvider,
    val userProfile: UserProfile,
) {
    /** Resolved URLs already passed on; a URL is let through once. */
    val resolvedUrls = ConcurrentHashMap<String, Boolean>()

    /** The streams stored during the search, by resolved URL. */
    val streamCache = ConcurrentHashMap<String, StreamEntity>()

    /** The last id given to a stored stream. */
    val ids = AtomicLong()

    /** The language the search is made for. */
    val language: String
        get() = userProfile.language ?: "en"

    /** How many streams are stored and checked at once. */
    val parallelism = 4

    /** The search's keys ([resolvedUrls]) and stored streams ([streamCache]), which `cache.reset` empties together. */
    val cacheKey: MutableMap<String, Boolean> get() = resolvedUrls
    /**
     * Both views return the live maps, not copies, so clearing either one clears the search's
     * state.
     */
    val cacheScope: MutableMap<String, StreamEntity> get() = streamCache

    /** Stores [entity] under its resolved URL (a free link is its own resolved URL) with a new id. */
    fun store(entity: StreamEntity) {
        if (entity.resolvedUrl.isNullOrEmpty()) entity.resolvedUrl = entity.link
        // Ids start at 1 because the counter starts at 0, and a stream that already has an id
        // keeps it when stored again.
        if (entity.id == 0L) entity.id = ids.incrementAndGet()
        // Two streams with the same resolved URL share a key, so the later one replaces the
        // earlier.
        streamCache[entity.resolvedUrl!!] = entity
    }

    fun delete(entity: StreamEntity) {
        // A stream without a resolved URL removes nothing.
        entity.resolvedUrl?.let { streamCache.remove(it) }
    }

    /** True when the server answers with a video file (Content-Type video/... or a Matroska/MP4 file). */
    fun isDirectStream(response: Response, entity: StreamEntity): Boolean {
        // A missing header gives an empty string and so false. Only Content-Type decides the
        // result, and "Video/MP4" matches after lowercasing.
        val type = response.header("Content-Type").orEmpty().lowercase()
        return type.startsWith("video/") || type == "application/x-matroska"
    }

    /** The file's full length: the total of Content-Range ("bytes 0-1/12345"), else Content-Length, else -1. */
    fun contentLength(response: Response): Long =
        response.header("Content-Range")?.substringAfterLast('/')?.toLongOrNull()
            ?: response.header("Content-Length")?.toLongOrNull()
            ?: -1L
}
