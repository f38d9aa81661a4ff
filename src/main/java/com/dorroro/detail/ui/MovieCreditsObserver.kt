/*
 * Turns a movie's cast and crew into PersonEntity lists, submits each list to its own adapter and
 * hides any section whose list is empty.
 */
package com.dorroro.detail.ui

import androidx.core.view.isVisible
import com.domain.persistence.entities.PersonEntity
import com.uwetrottmann.tmdb2.entities.Credits
import kotlin.jvm.internal.Lambda

class MovieCreditsObserver(
    private val fragment: MovieDetailFragment
) : Lambda<Unit>(1), (Credits) -> Unit {

    override fun invoke(cr: Credits) {

        with(fragment) {

            // cast
            val topActors = ArrayList<PersonEntity>()
            cr.cast.forEach { c ->
                topActors.add(PersonEntity(c))
            }
            // Visibility follows the converted list, so an empty cast hides the whole cast
            // section.
            binding.castSection.isVisible =
                topActors.isNotEmpty()
            castAdapter.submitList(topActors)

            // crew
            val topCrew = ArrayList<PersonEntity>()
            // A null crew list leaves topCrew empty, which hides the crew section and submits an
            // empty list.
            cr.crew?.forEach { c ->
                topCrew.add(PersonEntity(c))
            }
            binding.crewSection.isVisible =
                topCrew.isNotEmpty()
            crewAdapter.submitList(topCrew)
        }
    }
}
