package com.dorroro.detail.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import com.domain.usecases.LoadCredit
import com.domain.usecases.LoadPerson
import com.uwetrottmann.tmdb2.entities.Credit
import com.uwetrottmann.tmdb2.entities.Person
import javax.inject.Inject
import model.CastItem
import tmdb.TmdbService

/**
 * The person and credit holders are typed nullable, so observers of them must handle a null value.
 */
class CastDetailViewModel @Inject constructor(
    private val tmdbService: TmdbService,
    private val personUseCase: LoadPerson,
    private val creditUseCase: LoadCredit,
) : BaseViewModel() {

    val castListLiveData = MutableLiveData<List<CastItem>>()
    val personLiveData = MutableLiveData<Person?>()
    val creditLiveData = MutableLiveData<Credit?>()

}
