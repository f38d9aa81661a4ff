/*
 * Turns a credits result into cast and crew lists of PersonEntity and hands each list to the
 * fragment's matching adapter. Each section's layout is hidden when its list is empty, and a null
 * cast or crew list counts as empty.
 */
package com.dorroro.detail.ui

import android.view.View
import com.domain.persistence.entities.PersonEntity
import com.uwetrottmann.tmdb2.entities.Credits

class CreditsUpdateHandler(private val fragment: ShowDetailFragment) : (Credits) -> Unit {
    override fun invoke(credits: Credits) {
        val castList = arrayListOf<PersonEntity>()
        credits.cast?.forEach { castList.add(PersonEntity(it!!)) }
        fragment.binding.layoutCast.visibility = if (castList.isNotEmpty()) View.VISIBLE else View.GONE
        fragment.castAdapter.submitList(castList)

        val crewList = arrayListOf<PersonEntity>()
        credits.crew?.forEach { crewList.add(PersonEntity(it!!)) }
        fragment.binding.layoutCrew.visibility = if (crewList.isEmpty()) View.GONE else View.VISIBLE
        fragment.crewAdapter.submitList(crewList)
    }
}
