/*
 * Loads cast data for the detail screens. A credit and a person come from use-case flows collected
 * in viewModelScope, and each emission goes to a new collector built on this view model.
 * loadKnownFor reads only personLiveData, so it does nothing until that holds the person with the
 * requested id. It then derives its list from that person's own credits without another request.
 */
package com.dorroro.detail.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.domain.usecases.LoadCredit
import com.domain.usecases.LoadMedia
import com.domain.usecases.LoadPerson
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.uwetrottmann.tmdb2.entities.Credit
import com.uwetrottmann.tmdb2.entities.Person
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import model.CastItem
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import media.MediaType
import network.TmdbClient as TmdbService
import resource.Resource

@HiltViewModel
class CastDetailViewModel @Inject constructor(
    private val tmdbService: TmdbService,
    private val personUseCase: LoadPerson,
    private val creditUseCase: LoadCredit,
) : BaseViewModel() {

    val castListLiveData = MutableLiveData<List<CastItem>>()
    val personLiveData = MutableLiveData<Person>()
    val creditLiveData = MutableLiveData<Credit>()

    /** Loads the TMDB credit [creditId]. */
    fun onActionCredit(creditId: String) {
        // Each call starts a separate collection. Earlier ones are not cancelled and run until
        // their flow ends or the view model is cleared.
        creditUseCase(LoadCredit.Params(creditId)).onEach { CreditDetailLoadCollector(this).invoke(it) }.launchIn(viewModelScope)
    }

    /** Loads the full person of a credit, with their movie and TV credits. */
    fun loadCreditPerson(personId: Int?) {
        // A null id loads nothing.
        personId ?: return
        personUseCase(LoadPerson.Params(personId)).onEach { PersonLoadCollector(this).invoke(it) }.launchIn(viewModelScope)
    }

    /** The loaded person's movies and shows, the most voted first. */
    fun loadKnownFor(personId: Int?, type: MediaType) {
        // If no person is stored, or the stored one has another id, the call ends with no result.
        val person = personLiveData.value?.takeIf { it.id == personId } ?: return
        // Cast entries without media, or without a movie or show in that media, are skipped.
        val movies = person.movie_credits?.cast.orEmpty().mapNotNull { it.media?.movie }.map(LoadMedia::fromBaseMovie)
        val shows = person.tv_credits?.cast.orEmpty().mapNotNull { it.media?.tvShow }.map(LoadMedia::fromBaseShow)
        // The sort is stable, so ties keep movies ahead of shows. For example, votes of 500
        // (movie), null (show) and 1200 (movie) order as 1200, 500, then the show at 0.
        val knownFor: List<EntityBase> = (movies + shows).sortedByDescending { it.rating() }
        viewModelScope.launch { KnownForMediaLoadCollector(this@CastDetailViewModel).invoke(Resource.Success(knownFor)) }
    }

    private fun EntityBase.rating(): Int = when (this) {
        is MovieEntity -> rating.tmdbVotes
        is ShowEntity -> rating.tmdbVotes
        is EpisodeEntity -> rating.tmdbVotes
    } ?: 0
}
