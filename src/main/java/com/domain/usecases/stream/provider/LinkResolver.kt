/*
 * Fetches the embed page with the scraper's WebClient, searches its text for media addresses and
 * sends one StreamEntity per distinct address into the scraper's channel.
 */
package com.domain.usecases.stream.provider

import com.domain.persistence.entities.Quality
import com.domain.persistence.entities.StreamEntity
import com.domain.usecases.stream.WebClient
import java.io.IOException
import kotlinx.coroutines.channels.SendChannel

/**
 * Turns an embed page found by a scraper into the video addresses it plays.
 */
object LinkResolver {
    private val MEDIA_URL = Regex("""https?://[^"'\s<>]+?\.(?:m3u8|mp4|mkv)(?:\?[^"'\s<>]*)?""")

    /**
     * Reads the page at [link] and sends each HLS/MP4 address in it once, with [link] as the
     * referer the host asks for; a page that can't be read sends nothing.
     */
    suspend fun resolve(
        webClient: WebClient,
        link: String,
        fileName: String,
        providerName: String,
        quality: String,
        channel: SendChannel<StreamEntity>
    ) {
        val page = try {
            webClient.get(link)
        } catch (e: IOException) {
            // Only IOException is swallowed here; other exceptions reach the scraper's load, which
            // logs them.
            return
        }
        MEDIA_URL.findAll(page.replace("\\/", "/")).map { it.value }.distinct().forEach { url ->
            channel.send(StreamEntity(link).also {
                it.resolvedUrl = url
                it.quality = Quality.convert(quality)
                it.fileName = fileName
                it.providerName = providerName
                // The embed page itself is the referer sent when the address is played.
                it.headers = mapOf("Referer" to link)
            })
        }
    }
}
