package com.dorroro.detail.ui.viewmodel

import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.ShowEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import resource.Resource

suspend fun ShowDetailViewModel.loadWhatNext(showEntity: ShowEntity, episodeEntity: EpisodeEntity) {
    // Without a tmdbid this returns before the loading indicator is shown, so no Show/Hide pair is
    // sent.
    val tmdbid = showEntity.ids.tmdbid ?: return

    // notify start loading what next
    withContext(Dispatchers.Main) {
        handleWhatNextLoading(Resource.Loading.Show)
    }

    // get next episode; a failure here is swallowed
    runCatching {
        val nextEpisode = seasonUseCase.getNextEpisode(tmdbid.toInt(), episodeEntity.season, episodeEntity.number, null)
        if (nextEpisode != null) selectedEpisode.j(nextEpisode)
    }

    // notify stop loading what next
    withContext(Dispatchers.Main) {
        // runCatching absorbs lookup failures, so this Hide always follows the earlier Show.
        handleWhatNextLoading(Resource.Loading.Hide)
    }
}
