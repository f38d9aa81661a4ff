/*
 * Sends stream requests for a movie or episode to an external content provider described by a
 * ProviderEntity. requestLoad builds a Bundle of ids, title, type and release year in an IO
 * coroutine. requestLoadStream then marks the provider selected in the database, moves the
 * caller's ContentObserver to the provider's content URI and calls the provider.
 */
package com.domain.api

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import app.ui.ViewHelpers
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.domain.api.provider.ProviderClient
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ProviderEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import javax.inject.Inject
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.launch
import logging.AppLogger
import com.domain.persistence.entities.EntityBase
import media.MediaType

class ProviderManager @Inject constructor(
    @ApplicationContext context: Context, val database: MVDatabase
) : MutableLiveData<ProviderEntity>(), Observer<Any?> {

    /**
     * Only RemoteException is caught and logged here, so other exceptions reach the coroutine that
     * requestLoad launches.
     */
    private suspend fun requestLoadStream(
        observer: ContentObserver, context: Context, entity: ProviderEntity, bundle: Bundle
    ) {
        try {
            // The selected flag is saved before the provider is contacted, so it stays set even
            // when the call below fails.
            entity.selected = true
            database.providerDao().update(entity)

            // Acquire client and pass request
            val authority = entity.authority.replace("${context.packageName}.", "")
                .let { "${context.packageName}.$it" }
            // The authority is stripped of every package-name-plus-dot occurrence and then given
            // one prefix. With package "p", both "p.ext" and "ext" become "p.ext".
            val uri = Uri.Builder().scheme("content").authority(authority).build()

            // Unregistering first drops any earlier registration of this observer. With
            // notifyForDescendants true, changes on any path under the authority reach it.
            context.contentResolver.unregisterContentObserver(observer)
            context.contentResolver.registerContentObserver(uri, true, observer)
            // An unstable client keeps this app alive if the provider's process dies. A null
            // client skips the call.
            context.contentResolver.acquireUnstableContentProviderClient(uri)?.let { provider ->
                val client = ProviderClient(provider)
                client.call("com.dorroro.extension.appget_stream", null, bundle)
            }
        } catch (e: RemoteException) {
            AppLogger.logger("Provider ${entity.authority} crashed while requesting load")
        }
    }

    override fun onChanged(o: Any?) {
        o as ProviderEntity
        TODO("Not yet implemented")
    }

    fun requestLoad(
        context: Context, scope: CoroutineScope, contentObserver: ContentObserver, providerEntity: ProviderEntity, entity: EntityBase
    ) {
        // Building the bundle and calling the provider both run in this coroutine on Dispatchers.IO.
        scope.launch(Dispatchers.IO) {
            val bundle = Bundle()
            // Other entity types leave the bundle empty, but the provider is still called with it.
            when (entity) {
                is MovieEntity -> {
                    // Each id is added only when present. The tmdb and trakt ids are converted
                    // with toInt.
                    entity.ids?.tmdbid?.let { tmdbid ->
                        bundle.putInt("com.dorroro.extension.appkey_tmdb_id", tmdbid.toInt())
                    }
                    entity.ids?.imdbid?.let { imdbid ->
                        bundle.putString("com.dorroro.extension.appkey_imdb_id", imdbid)
                    }
                    entity.ids?.traktid?.let { traktid ->
                        bundle.putInt("com.dorroro.extension.appkey_trakt_id", traktid.toInt())
                    }
                    bundle.putString("com.dorroro.extension.appkey_title", ViewHelpers.displayTitle(entity))
                    bundle.putString("com.dorroro.extension.appkey_type", MediaType.MOVIE.name)
                    bundle.putString("com.dorroro.extension.appkey_release_year", entity.general.release)
                }
                is EpisodeEntity -> {
                    entity.ids?.tmdbid?.let { tmdbid ->
                        bundle.putInt("com.dorroro.extension.appkey_tmdb_id", tmdbid.toInt())
                    }
                    entity.ids?.imdbid?.let { imdbid ->
                        bundle.putString("com.dorroro.extension.appkey_imdb_id", imdbid)
                    }
                    entity.ids?.traktid?.let { traktid ->
                        bundle.putInt("com.dorroro.extension.appkey_trakt_id", traktid.toInt())
                    }
                    bundle.putString("com.dorroro.extension.appkey_title", ViewHelpers.displayTitle(entity))
                    // Episodes also carry their episode and season numbers and use the EPISODE
                    // type name.
                    bundle.putInt("com.dorroro.extension.appkey_episode", entity.number)
                    bundle.putInt("com.dorroro.extension.appkey_season", entity.season)
                    bundle.putString("com.dorroro.extension.appkey_type", MediaType.EPISODE.name)
                    bundle.putString("com.dorroro.extension.appkey_release_year", entity.general.release)
                }
                else -> {}
            }
            requestLoadStream(contentObserver, context, providerEntity, bundle)
        }
    }
}
