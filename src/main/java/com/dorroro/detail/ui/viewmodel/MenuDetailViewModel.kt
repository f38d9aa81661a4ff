/*
 * Prepares the menu for the media entity saved under entity. In init it starts the provider list
 * flow for the entity's type, builds the external link rows and, for movies and episodes, the
 * scraper rows, once per view model. A null entity skips all of this. loadStreams runs later on
 * demand: it asks the universal stream use case off the main thread and posts a found stream to
 * streamLiveData before calling back.
 */
package com.dorroro.detail.ui.viewmodel

import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import cloud.talrolor.sstream.R
import com.domain.api.ProviderManager
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.persistence.entities.StreamEntity
import com.domain.usecases.ProviderUseCase
import com.domain.usecases.StreamUseCase
import com.domain.usecases.stream.provider.universal.UniversalProvider
import com.domain.usecases.stream.provider.universal.UniversalStreamUseCase
import com.domain.persistence.entities.EntityBase as Entity
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.MediaType
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import model.DetailLink

@HiltViewModel
class MenuDetailViewModel @Inject constructor(
    private val api: ProviderManager,
    providerUseCase: ProviderUseCase,
    sharedPreferences: SharedPreferences,
    stateHandle: SavedStateHandle,
    private val streamUseCase: StreamUseCase,
    private val universalProvider: UniversalStreamUseCase,
    private val extraProvider: UniversalProvider
) : BaseViewModel() {

    /**
     * Set once in init; an empty list when no id or title qualifies.
     */
    val linksLiveData = MutableLiveData<List<DetailLink>>()
    /**
     * Set here only for movies and episodes while the scraper preference is on.
     */
    val scraperLiveData = MutableLiveData<List<DetailLink>>()
    val extraLinksLiveData = MutableLiveData<List<DetailLink>>()
    /**
     * Only non-null streams are posted, so a search that finds none leaves the previous value.
     */
    val streamLiveData = MutableLiveData<StreamEntity?>()

    /**
     * Read once at construction. Null when the key is absent, which makes init skip all work and
     * loadStreams post nothing.
     */
    val entity = stateHandle.get<Entity>("entity")

    private val mainThreadPoster = MainThreadPoster(
        Handler(Looper.getMainLooper())
    )

    init {
        // Each provider list emission is handed to ScraperCollector. The type goes as its enum
        // name, e.g. MOVIE for a movie.
        entity?.let { entity ->
            entity.typeOf()?.let { type ->
                providerUseCase(
                    ProviderUseCase.Request(type = type.name)
                ).onEach(ScraperCollector(this)).launchIn(viewModelScope)
            }

            // Rows are added in a fixed order for each type: TMDB, Trakt, IMDb, then Metacritic
            // where it applies.
            val links = mutableListOf<DetailLink>()
            val isMovie = entity is MovieEntity
            if (isMovie) {
                // The TMDB and Trakt rows both depend on the TMDB id, so without one neither is
                // added. For example, a movie with TMDB id 603, an IMDb id and a title gets all
                // four rows, while one with only a title gets Metacritic alone.
                entity.entityIds()?.tmdbid?.let { tmdb ->
                    links.add(
                        DetailLink(
                            R.drawable.ic_tmdb_icon,
                            "TMDB",
                            "https://www.themoviedb.org/movie/$tmdb"
                        )
                    )
                    links.add(
                        DetailLink(
                            R.drawable.trakt_icon,
                            "TRAKT",
                            "https://trakt.tv/search/tmdb/$tmdb?id_type=movie"
                        )
                    )
                }
                entity.entityIds()?.imdbid?.let { imdb ->
                    links.add(
                        DetailLink(
                            R.drawable.ic_imdb,
                            "IMDB",
                            "http://imdb.com/title/$imdb"
                        )
                    )
                }
                // The title is percent-encoded into the search path, e.g. a space becomes %20. A
                // null title drops the row.
                entity.general.title?.let { name ->
                    links.add(
                        DetailLink(
                            com.dorroro.ads.R.drawable.metacritic_icon,
                            "Metacritic",
                            "https://www.metacritic.com/search/movie/" + Uri.encode(name) + "/results"
                        )
                    )
                }
            } else if (entity is ShowEntity) {
                // Same rows as for a movie, with the TV paths and the show id type for Trakt.
                entity.entityIds()?.tmdbid?.let { tmdb ->
                    links.add(
                        DetailLink(R.drawable.ic_tmdb_icon, "TMDB", "https://www.themoviedb.org/tv/$tmdb")
                    )
                    links.add(
                        DetailLink(
                            R.drawable.trakt_icon,
                            "TRAKT",
                            "https://trakt.tv/search/tmdb/$tmdb?id_type=show"
                        )
                    )
                }
                entity.entityIds()?.imdbid?.let { imdb ->
                    links.add(
                        DetailLink(
                            R.drawable.ic_imdb,
                            "IMDB",
                            "http://imdb.com/title/$imdb"
                        )
                    )
                }
                entity.general.title?.let { name ->
                    links.add(
                        DetailLink(
                            com.dorroro.ads.R.drawable.metacritic_icon,
                            "Metacritic",
                            "https://www.metacritic.com/search/tv/" + Uri.encode(name) + "/results"
                        )
                    )
                }
            } else if (entity is EpisodeEntity) {
                // This TMDB row uses the show's TMDB id with the season and episode number, and
                // only seasons above 0 get it. For example, show 1399, season 2, episode 5 links
                // that episode, while season 0 gets no TMDB row.
                entity.tmdbShowID?.let { tmdb ->
                    if (entity.season > 0)
                        links.add(
                            DetailLink(
                                R.drawable.ic_tmdb_icon,
                                "TMDB",
                                "https://www.themoviedb.org/tv/$tmdb/season/${entity.season}/episode/${entity.number}"
                            )
                        )
                }
                // links.add returns true, so this let yields non-null whenever the episode has a
                // TMDB id. The TVDB search below runs only when the episode lacks one.
                entity.entityIds()?.tmdbid?.let { tmdb ->
                    links.add(
                        DetailLink(
                            R.drawable.trakt_icon,
                            "TRAKT",
                            "https://trakt.tv/search/tmdb/$tmdb?id_type=episode"
                        )
                    )
                } ?: let {
                    entity.entityIds()?.tvdbid?.let { tvdb ->
                        links.add(
                            DetailLink(
                                R.drawable.trakt_icon,
                                "TRAKT",
                                "https://trakt.tv/search/tvdb/$tvdb?id_type=episode"
                            )
                        )
                    }
                }
                // Episodes get no Metacritic row.
                entity.entityIds()?.imdbid?.let { imdb ->
                    links.add(
                        DetailLink(
                            R.drawable.ic_imdb,
                            "IMDB",
                            "http://imdb.com/title/$imdb"
                        )
                    )
                }
            }
            // Posted even when empty, e.g. for an episode with no ids and no show TMDB id.
            linksLiveData.value = links

            // scrapers
            val isForShow = isMovie || entity is EpisodeEntity
            // isForShow is true for movies and episodes but not for shows. An unset preference
            // counts as on.
            if (isForShow && sharedPreferences.getBoolean("pref_enable_scraper", true)) {
                val scrapers = mutableListOf<DetailLink>()
                scrapers.add(
                    DetailLink(
                        com.dorroro.ads.R.drawable.ic_link_black_24dp,
                        "Scrapers",
                        entity = entity
                    )
                )
                // The play row plays the best stream the scrapers find (loadStreams).
                scrapers.add(DetailLink(R.drawable.ic_play_triangle, "Play", entity = entity))
                scraperLiveData.value = scrapers
            }
        }
    }

    /** Finds the best stream of the entity for streamLiveData, then calls [onDone]. */
    fun loadStreams(onDone: () -> Unit) {
        // The provider call runs on the IO dispatcher, and the result is posted back on
        // viewModelScope's main-thread dispatcher. A thrown error goes to onFailure. onDone runs
        // after success, failure or a null entity alike.
        viewModelScope.launch {
            runCatching { entity?.let { withContext(Dispatchers.IO) { universalProvider(it) } } }
                .onSuccess { stream -> stream?.let { streamLiveData.value = it } }
                .onFailure(::onFailure)
            onDone()
        }
    }
}

/** The kind of media the entity is, as the providers are asked for it. */
private fun Entity.typeOf(): MediaType? = when (this) {
    is MovieEntity -> MediaType.MOVIE
    is ShowEntity -> MediaType.SHOW
    is EpisodeEntity -> MediaType.EPISODE
}
