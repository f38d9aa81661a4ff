/*
 * Binds a ShowEntity to the episode detail fragment's view binding when invoked, with no other
 * processing or view model calls.
 */
package com.dorroro.detail.ui

import com.domain.persistence.entities.ShowEntity
import kotlin.jvm.internal.Lambda

class EpisodeDetailBinder(
    private val fragment: EpisodeDetailFragment
) : Lambda<Unit>(1), (ShowEntity) -> Unit {

    override fun invoke(entity: ShowEntity) {

        with(fragment) {

            // display data
            binding.bind(entity)
        }
    }
}
