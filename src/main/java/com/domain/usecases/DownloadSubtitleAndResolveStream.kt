/*
 * Requests a subtitle file in WebVTT format for the given file id, then runs the stream entity
 * through a premium resolver chosen by its premiumType. It emits one Success pairing the resolved
 * entity with the download response. An unsuccessful HTTP response is thrown as a Throwable
 * carrying the error body text. The resolver flows are collected on Dispatchers.IO.
 */
package com.domain.usecases

import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams as InteractorParams
import com.domain.network.api.openSubtitle.models.DownloadRequest
import com.domain.network.api.openSubtitle.models.DownloadResponse
import com.domain.persistence.entities.PremiumType
import com.domain.persistence.entities.StreamEntity
import com.domain.usecases.stream.resolver.premium.PremiumizeResolver
import com.domain.usecases.stream.resolver.premium.RealDebridResolver
import com.domain.usecases.stream.resolver.premium.TorboxResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn
import resource.Resource
import resource.Success
import javax.inject.Inject
import opensubtitles.OpenSubtitlesClient
import user.UserProfile

class DownloadSubtitleAndResolveStream @Inject constructor(
    private val api: OpenSubtitlesClient,
    private val realDebridResolver: RealDebridResolver,
    private val premiumizeResolver: PremiumizeResolver,
    torboxResolver: TorboxResolver,
    profile: UserProfile,
) : BaseInteractor<Pair<StreamEntity, DownloadResponse>, DownloadSubtitleAndResolveStream.Params>() {

    override suspend fun execute(
        collector: FlowCollector<Resource<Pair<StreamEntity, DownloadResponse>>>,
        params: Params
    ) {

        val request = DownloadRequest(
            fileId = params.fileID,
            subFormat = "webvtt"
        )
        // The subtitle download runs before any stream resolution, so a failed request means the
        // entity is never resolved.
        val response = api.downloadSubtitle(request).execute()
        if (response.isSuccessful) {
            // A successful response with a null body emits nothing and throws nothing; inside
            // apply, this refers to the DownloadResponse.
            response.body()?.apply {
                // resolved starts as the input entity and is replaced by every value the resolver
                // flow emits, so the last emission wins. With no emissions, the entity passes
                // through unchanged.
                var resolved = params.entity
                // premiumType is stored as an Int, so it is matched against enum ordinals; any
                // other type skips resolution.
                when (resolved.premiumType) {
                    PremiumType.Real_Debrid.ordinal -> {
                        realDebridResolver.resolve(resolved).flowOn(Dispatchers.IO).collect {
                            resolved = it
                        }
                    }
                    PremiumType.Premiumize.ordinal -> {
                        premiumizeResolver.resolve(resolved).flowOn(Dispatchers.IO).collect {
                            resolved = it
                        }
                    }
                }
                collector.emit(Success(Pair(resolved, this)))
            }
        }else{
            // errorBody may be null, which gives a Throwable with a null message.
            val error = Throwable(message = response.errorBody()?.string())
            throw error
        }
    }

    data class Params(val fileID: Int, val entity: StreamEntity) : InteractorParams
}
