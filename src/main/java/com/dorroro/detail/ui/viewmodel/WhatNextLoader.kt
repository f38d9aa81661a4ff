package com.dorroro.detail.ui.viewmodel

import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.ShowEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import resource.Resource

suspend fun ShowDetailViewModel.loadWhatNext(showEntity: ShowEntity, episodeEntity: EpisodeEntity) {
    // Without a tmdbid this returns before the loading indicator is shown, so no Started/Finished
    // pair is sent.
    val tmdbid = showEntity.ids.tmdbid ?: return

    // notify start loading what next
    withContext(Dispatchers.Main) {
        onLoading(Resource.Loading.Started)
    }

    // get next episode; a failure here is swallowed
    runCatching {
        val nextEpisode = seasonUseCase.findNextEpisode(tmdbid.toInt(), episodeEntity.season, episodeEntity.number, null)
        if (nextEpisode != null) selectedEpisode.postValue(nextEpisode)
    }

    // notify stop loading what next
    withContext(Dispatchers.Main) {
        // runCatching absorbs lookup failures, so this Finished always follows the earlier Started.
        onLoading(Resource.Loading.Finished)
    }
}
