/*
 * Builds one OpenSubtitles search from the entity's ids and the chosen languages, runs it
 * synchronously inside the interactor's flow and emits every match as a single Success. Episodes
 * are searched by their show's TMDB id with season and number, movies by their own TMDB id or else
 * their IMDb number. A failing HTTP status is thrown rather than emitted, so BaseInteractor's
 * error handling decides what the collector sees.
 */
package com.domain.usecases

import android.content.SharedPreferences
import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import com.domain.network.api.openSubtitle.models.Data
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.StreamEntity
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import opensubtitles.OpenSubtitlesClient
import resource.Resource
import user.UserProfile

/**
 * Searches OpenSubtitles for the subtitles of a movie or an episode, in the languages the user
 * chose ("pref_subtitle_languages", else the profile's).
 */
class SearchSubtitles @Inject constructor(
    private val client: OpenSubtitlesClient,
    private val preferences: SharedPreferences,
    private val profile: UserProfile,
) : BaseInteractor<List<Data>, SearchSubtitles.Params>() {

    override suspend fun execute(collector: FlowCollector<Resource<List<Data>>>, params: Params) {
        // The profile's languages are used only when the preference key is absent.
        val languages = preferences.getString("pref_subtitle_languages", profile.subtitleLanguages)
        // For a movie the IMDb id is sent only when there is no TMDB id, without its prefix:
        // "tt1234567" goes out as "1234567". Any other entity type throws before a request is
        // made.
        val call = when (val entity = params.entity) {
            is EpisodeEntity -> client.searchSubtitles(null, entity.tmdbShowID, null, entity.season, entity.number, languages)
            is MovieEntity -> client.searchSubtitles(
                entity.ids.tmdbid, null, entity.ids.imdbid?.takeIf { entity.ids.tmdbid == null }?.removePrefix("tt"),
                null, null, languages
            )
            else -> throw IllegalArgumentException("subtitles are searched for movies and episodes")
        }
        val response = call.execute()
        // The server's error body text becomes the message; a successful response with no body
        // emits an empty list.
        if (!response.isSuccessful) throw Throwable(response.errorBody()?.string())
        collector.emit(Resource.Success(response.body()?.data.orEmpty()))
    }

    /** [stream] is the stream the subtitles are for. */
    data class Params(val entity: EntityBase, val stream: StreamEntity) : UseCaseParams
}
