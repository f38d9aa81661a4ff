/*
 * Routes an episodes Resource to loading or failure handlers, or publishes its episode list on
 * success.
 */
package com.dorroro.detail.ui.viewmodel

import com.domain.persistence.entities.EpisodeEntity
import resource.Resource

fun ShowDetailViewModel.onEpisodesResource(it: Resource<*>) {
    if (it is Resource.Loading) onLoading(it)
    if (it is Resource.Failure) onFailure(it.error)
    if (it is Resource.Success<*>) {
        val data = it.data as List<EpisodeEntity>
        val showSpecials = preferences.getBoolean("pref_show_special_season", false)
        // With the preference unset, specials (season 0 or lower) are filtered out.
        if (!showSpecials) episodes.value = data.filter { ep -> ep.season > 0 }
        else episodes.value = data
    }
}
