/*
 * Probes a stream URL with a two-byte ranged request on a copy of the repository's OkHttp client,
 * and emits the entity at most once. The entity is sent if its URL looks like HLS, if the
 * repository reports a direct stream, or if the content length exceeds 21971520 bytes, in which
 * case that length is stored in fileSize. Non-free entities with a known positive size skip the
 * request. Unsuccessful responses and thrown exceptions end the flow with no emission.
 */
package com.domain.usecases

import com.domain.persistence.entities.PremiumType
import com.domain.persistence.entities.StreamEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request
import com.domain.usecases.LoadStream as StreamRepository
import okhttp3.Response

class FileSizeFlow(
    private val streamEntity: StreamEntity,
    private val streamRepository: StreamRepository
) {

    /**
     * channelFlow allows send from the launched IO coroutine; the flow completes once that child
     * finishes.
     */
    fun loadFileSize(): Flow<StreamEntity> = channelFlow {
        launch(Dispatchers.IO) {
            try {
                // quick-return: if entity already has a positive fileSize and is premium, emit immediately and return
                if (streamEntity.fileSize > 0L && streamEntity.premiumType != PremiumType.Free.ordinal) {
                    send(streamEntity)
                    return@launch
                }

                val baseHeaders = streamEntity.headers
                // Caller headers are copied first so that Range always overrides them, while a
                // caller User-Agent in either spelling is kept.
                val headersBuilder = HashMap<String, String>()

                if (baseHeaders.isNullOrEmpty()) {
                    // Requesting only bytes 0-1 keeps the probe small, and the response headers
                    // are still available to the length and stream checks.
                    headersBuilder["Range"] = "bytes=0-1"
                    headersBuilder["User-Agent"] = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/111.0.0.0 Safari/537.36"
                } else {
                    headersBuilder.putAll(baseHeaders)
                    headersBuilder["Range"] = "bytes=0-1"
                    if (!headersBuilder.containsKey("User-Agent") && !headersBuilder.containsKey("user-agent")) {
                        headersBuilder["User-Agent"] = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/111.0.0.0 Safari/537.36"
                    }
                }

                val request = Request.Builder()
                    .headers(headersBuilder.toHeaders())
                    .url(streamEntity.resolvedUrl!!)
                    .build()

                val client = streamRepository.client
                // newBuilder().build() gives a separate client with the same configuration as
                // streamRepository.client.
                val copied = client.newBuilder().build()

                val response: Response = copied.newCall(request).execute()
                response.headers.toString()

                // ensure OkHttp resources are closed, also when a check throws or the collector cancels
                response.use {
                    if (response.isSuccessful) {
                        // HLS check
                        val resolvedUrl = streamEntity.resolvedUrl.orEmpty().lowercase()
                        // Example: a URL ending in /master.M3U8 is lowercased, matches, and is
                        // sent without a size check.
                        val isHlsPlaylist = resolvedUrl.isNotEmpty() && (resolvedUrl.contains(".m3u8") || resolvedUrl.contains("hls"))

                        if (isHlsPlaylist || streamRepository.isDirectStream(response, streamEntity)) {
                            // send on HLS or direct stream
                            send(streamEntity)
                        } else {
                            // Example: a computed length of 30000000 exceeds the threshold, is
                            // written into fileSize, and the same entity object is sent.
                            val computed = streamRepository.contentLength(response)
                            if (computed > 21971520L) {
                                streamEntity.fileSize = computed
                                send(streamEntity)
                            }
                            // else: do not emit (do nothing)
                        }
                    } // else: do not emit (do nothing)
                }
            } catch (e: Throwable) {
                // Exceptions are printed and swallowed, so collectors see the flow complete with
                // no value rather than an error.
                e.printStackTrace()
            }
        }
    }
}
