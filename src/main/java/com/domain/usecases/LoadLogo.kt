/*
 * Fetches the image set for a TMDB id and media type, keeps the logos whose paths name a common
 * image extension, and emits the most-voted one. It emits Success(null) when no logo qualifies.
 */
package com.domain.usecases

import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import com.domain.network.api.tmdb.model.Logo
import media.MediaType
import kotlinx.coroutines.flow.FlowCollector
import resource.Resource
import resource.Success
import images.LoadImages as TmdbImageService
import javax.inject.Inject
import java.util.Locale

class LoadLogo @Inject constructor(private val imageApi: TmdbImageService) :
    BaseInteractor<Logo?, LoadLogo.Params>() {

    override suspend fun execute(flow: FlowCollector<Resource<Logo?>>, params: Params) {
        val searchResult = imageApi.getImages(params.id, params.entityType)

        val imageUrl = searchResult?.logos
            ?.filter {
                // The path is lowercased first, so ".PNG" also matches. The check uses contains,
                // so the extension can appear anywhere in the path.
                it.filePath.toLowerCase(Locale.ROOT)
                    .contains(Regex("""(?:\.png|\.jpg|\.jpeg|\.bmp|\.webp|\.gif)"""))
            }?.maxByOrNull { it.voteCount }

        // For example, two PNG logos with 3 and 7 votes yield the 7-vote logo. A null image
        // response or an empty filtered list emits null.
        flow.emit(Success(imageUrl))
    }

    data class Params(val id: Int, val entityType: MediaType?) : UseCaseParams
}
