/*
 * Turns a seasons Resource into loading or failure callbacks, or, on success, converts TvSeason
 * items to SeasonEntity and publishes them.
 */
package com.dorroro.detail.ui.viewmodel

import com.domain.persistence.entities.SeasonEntity
import com.uwetrottmann.tmdb2.entities.TvSeason
import resource.Resource

fun ShowDetailViewModel.onSeasonsResource(it: Resource<*>) {
    if (it is Resource.Loading) onLoading(it)
    if (it is Resource.Failure) onFailure(it.error)
    if (it is Resource.Success<*>) {
        val data: List<SeasonEntity> = (it.data as List<TvSeason>).map(SeasonEntity::fromTvSeason)
        val showSpecials = preferences.getBoolean("pref_show_special_season", false)
        if (!showSpecials) {
            // Without the specials preference, seasons numbered 0 or below are dropped: [0,1,2]
            // becomes [1,2].
            seasons.value = data.filter { it.number > 0 }
        } else seasons.value = data
    }
}
