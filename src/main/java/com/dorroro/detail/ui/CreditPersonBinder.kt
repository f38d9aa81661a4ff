/*
 * Fills the credit person detail view from a loaded Person. It binds the person, asks the
 * fragment's view model for the known-for list and fades the detail container in. It then writes a
 * credits count and a birthday line with the age. All state it reads or writes lives on the
 * fragment passed in.
 */
package com.dorroro.detail.ui

import android.text.format.DateUtils
import android.view.animation.AnimationUtils
import com.dorroro.ads.R
import com.uwetrottmann.tmdb2.entities.Person
import kotlin.jvm.internal.Lambda
import media.MediaType
import java.util.Calendar
import java.util.Date

/**
 * Extends Lambda with arity 1 and implements (Person) -> Unit, so an instance can be passed
 * wherever a one-argument Person callback is taken; it holds nothing but the fragment.
 */
class CreditPersonBinder(
    private val fragment: CreditDetailFragment
) : Lambda<Unit>(1), (Person) -> Unit {

    override fun invoke(person: Person) {

        with(fragment) {

            // setupDetail data
            binding.bind(person)

            // fetch known for
            viewModel.loadKnownFor(person.id, MediaType.PERSON)

            // fade in
            binding.detailContainer.startAnimation(
                AnimationUtils.loadAnimation(
                    binding.detailContainer.context,
                    android.R.anim.fade_in
                )
            )

            // credits count
            val count = (person.combined_credits?.cast?.size ?: 0)
                .takeIf { it != 0 } ?: (
                    (person.movie_credits?.cast?.size ?: 0)
                        + (person.tv_credits?.cast?.size ?: 0)
                    )
            // The combined cast size is used when it is non-zero; otherwise the movie and TV cast
            // sizes are added. For example, a null combined list with 12 movie and 5 TV roles
            // gives 17, and all-null lists give 0.
            binding.creditsCount.text = count.toString()

            // birthday & age
            person.birthday?.let { birthdate ->

                binding.birthday.text =
                    (
                        DateUtils.formatDateTime(
                            context, birthdate.time,
                            DateUtils.FORMAT_SHOW_DATE
                        )
                            + " (" + run {

                        // Age is whole years from the birthdate to now: the year difference, minus
                        // one if this year's birthday has not come yet.
                        val today = Calendar.getInstance()
                        val bday = Calendar.getInstance()

                        bday.time = birthdate
                        today.time = Date()

                        var age =
                            today[Calendar.YEAR] -
                                bday[Calendar.YEAR]

                        if (today[Calendar.MONTH] <
                            bday[Calendar.MONTH]
                        ) {
                            age--
                        } else if (today[Calendar.MONTH] ==
                            bday[Calendar.MONTH]
                        ) {
                            // For a birth on 15 June 1980 and today 10 June 2024: 2024 - 1980 =
                            // 44, the months are equal and day 10 < 15, so age becomes 43 and the
                            // text ends with "(43 years old)".
                            if (today[Calendar.DAY_OF_MONTH] <
                                bday[Calendar.DAY_OF_MONTH]
                            ) {
                                age--
                            }
                        }

                        age.toString()

                    }
                            + " years old)"
                        )

            } ?: run {

                // A null birthday shows the unknown string alone, with no age computed.
                binding.birthday.text =
                    resources.getString(
                        R.string.unknown
                    )
            }
        }
    }
}
