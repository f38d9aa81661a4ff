/*
 * Hilt-injected view model that hands its use cases and saved state to BaseDetailViewModel typed
 * to MovieEntity, which does the loading and list actions. Its only own code decides where the
 * entity comes from: the MovieEntity stored in saved state under the movieEntity key.
 */
package com.dorroro.detail.ui.viewmodel

import android.content.Context

import androidx.lifecycle.SavedStateHandle

import com.domain.persistence.entities.MovieEntity
import com.domain.usecases.WatchedAddJob as AddToHistoryUseCase
import com.domain.usecases.AddToWatchlist
import com.domain.usecases.AppPreferences
import com.domain.usecases.CollectionRemoveJob
import com.domain.usecases.LoadCredits
import com.domain.usecases.LoadLogo
import com.domain.usecases.LoadMedia
import com.domain.usecases.LoadTrailer
import com.domain.usecases.TraktRatingStats
import com.domain.usecases.WatchedRemoveJob
import com.domain.usecases.WatchedAddJob
import com.domain.usecases.AddToCollectionJob
import com.domain.usecases.WatchlistRemoveJob
import com.domain.usecases.local.LocalEntityLoader
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import com.dorroro.ads.AdManager

import images.LoadImages

/**
 * Arguments to BaseDetailViewModel are positional, so they must follow the base constructor's
 * order, which differs from this parameter list (localSource goes third, right after
 * appPreferences); swapping two use cases of the same type would compile silently.
 */
@HiltViewModel
class MovieDetailViewModel @Inject constructor(
    @ApplicationContext context: Context,
    appPreferences: AppPreferences,
    loadMedia: LoadMedia,
    loadTrailer: LoadTrailer,
    loadCredit: LoadCredits,
    loadImage: LoadImages,
    addToHistory: AddToHistoryUseCase,
    addToWatchList: AddToWatchlist,
    addToCollection: AddToCollectionJob,
    localSource: LocalEntityLoader,
    collectionRemove: CollectionRemoveJob,
    watchedAddJob: WatchedAddJob,
    watchedRemove: WatchedRemoveJob,
    traktRating: TraktRatingStats,
    loadLogo: LoadLogo,
    stateHandle: SavedStateHandle,
    adManager : AdManager,
    watchlistRemove: WatchlistRemoveJob
) : BaseDetailViewModel<MovieEntity>(
    context,
    appPreferences,
    localSource,
    loadMedia,
    loadTrailer,
    loadCredit,
    loadImage,
    addToHistory,
    addToWatchList,
    addToCollection,
    collectionRemove,
    watchedAddJob,
    watchedRemove,
    traktRating,
    loadLogo,
    stateHandle,
    watchlistRemove
) {
    /**
     * Returns null when nothing is stored under movieEntity; the key must match the one used when
     * the entity was saved.
     */
    override fun getEntity(): MovieEntity? {
       return savedState.get<MovieEntity>("movieEntity")
    }
}
