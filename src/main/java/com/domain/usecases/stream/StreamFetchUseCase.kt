/*
 * Subclasses load by entity type, and load dispatches to them and keeps their failures contained.
 * Streams go straight into the producer's channel as each scraper finds them, so a scraper that
 * fails halfway leaves the streams it already sent. Every scraper has its own WebClient over the
 * shared OkHttpClient.
 */
package com.domain.usecases.stream

import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.StreamEntity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import logging.AppLogger
import okhttp3.OkHttpClient

/**
 * A scraper: finds the streams of a movie or an episode on one site and sends them.
 */
abstract class StreamFetchUseCase(okHttpClient: OkHttpClient) {

    /** The site's name, also the name its address is kept under in NativeLib. */
    abstract val providerName: String

    /** The site's pages, fetched with the app's HTTP client. */
    val webClient = WebClient(okHttpClient)

    /**
     * Gives the same value as providerName.
     */
    fun name(): String = providerName

    abstract suspend fun loadMovie(entity: MovieEntity?, channel: SendChannel<StreamEntity>)

    abstract suspend fun loadEpisode(entity: EpisodeEntity?, channel: SendChannel<StreamEntity>)

    /**
     * Sends the entity's streams to [producer]; a failing site only ends its own search (it is
     * logged), so the other scrapers go on.
     */
    suspend fun load(entity: EntityBase, producer: ProducerScope<StreamEntity>) {
        try {
            when (entity) {
                is MovieEntity -> loadMovie(entity, producer)
                is EpisodeEntity -> loadEpisode(entity, producer)
                else -> {}
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown, so cancelling the search stops this scraper instead of
            // being logged as a site failure.
            throw e
        } catch (e: Throwable) {
            // Any other Throwable, Errors included, is only logged, and load returns normally.
            AppLogger.e("$providerName failed: $e")
        }
    }
}
