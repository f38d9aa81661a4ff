/*
 * Fetches the language list from OpenSubtitles with a blocking call, sorts it by name with
 * LanguageNameComparator and emits it as one Success.
 */
package com.domain.usecases

import com.core.domain.base.BaseInteractor
import resource.Resource
import com.core.domain.base.UseCaseParams
import network.TmdbClient
import com.domain.network.api.openSubtitle.models.Language
import user.UserProfile
import opensubtitles.OpenSubtitlesClient
import javax.inject.Inject

class LoadLanguages @Inject constructor(
    val openSubtitlesClient: OpenSubtitlesClient,
    tmdbClient: TmdbClient,
    profile: UserProfile
) : BaseInteractor<List<Language>, LoadLanguages.Params>() {
    override suspend fun execute(
        collector: kotlinx.coroutines.flow.FlowCollector<Resource<List<Language>>>,
        params: Params
    ) {
        // A non-2xx response and a null body both become null and reach the throw, so the
        // collector sees no emission before the error.
        openSubtitlesClient.languages().execute().let {
            if (it.isSuccessful) it.body() else null
        }?.let {
            collector.emit(Resource.Success(it.data.sortedWith(LanguageNameComparator())))
        } ?: run {
            throw Throwable("can't get languages")
        }

    }

    /**
     * notUse is never read; any value works.
     */
    data class Params(val notUse: Any) : UseCaseParams
}
