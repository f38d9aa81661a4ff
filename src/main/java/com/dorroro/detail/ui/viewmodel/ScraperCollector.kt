/*
 * Republishes each selected provider list as detail link rows on the view model's
 * extraLinksLiveData. Each provider gets one row, and every row uses the same link icon and the
 * view model's current entity.
 */
package com.dorroro.detail.ui.viewmodel

import com.domain.persistence.entities.ProviderEntity
import model.DetailLink

/**
 * Turns the selected extension providers into the menu's extra rows, each opening the entity's streams.
 */
class ScraperCollector(private val viewModel: MenuDetailViewModel) : suspend (List<ProviderEntity>) -> Unit {
    override suspend fun invoke(providers: List<ProviderEntity>) {
        // Assigning value replaces all earlier rows, so an empty provider list clears them.
        // MutableLiveData.setValue must be called on the main thread, so this collector has to run
        // there.
        viewModel.extraLinksLiveData.value = providers.map {
            DetailLink(com.dorroro.ads.R.drawable.ic_link_black_24dp, it.name, entity = viewModel.entity, provider = it)
        }
    }
}
