/*
 * Binds a Credit to the fragment's view at once, then asks the view model to load the full person
 * by the credit's person id.
 */
package com.dorroro.detail.ui

import com.uwetrottmann.tmdb2.entities.Credit
import kotlin.jvm.internal.Lambda

class CreditPersonLoader(
    private val fragment: CreditDetailFragment
) : Lambda<Unit>(1), (Credit) -> Unit {

    override fun invoke(credit: Credit) {

        with(fragment) {

            // setupDetail data
            binding.bind(credit)

            // fetch actual data
            viewModel.loadCreditPerson(
                credit.person.id
            )
        }
    }
}
