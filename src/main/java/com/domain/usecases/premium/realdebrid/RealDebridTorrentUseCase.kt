/*
 * Makes two Real-Debrid calls in order: addMagnet with the stream's link returns a torrent, then
 * selectFiles with "all" runs on that torrent's id. If either fails, HttpException is thrown.
 */
package com.domain.usecases.premium.realdebrid

import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import com.domain.persistence.entities.StreamEntity
import kotlinx.coroutines.flow.FlowCollector
import repository.RealDebridApi
import resource.Resource
import resource.Success
import retrofit2.HttpException

/**
 * Adds a magnet link to the Real-Debrid account and starts downloading all of its files.
 */
class RealDebridTorrentUseCase @javax.inject.Inject constructor(private val api: RealDebridApi) :
    BaseInteractor<StreamEntity, RealDebridTorrentUseCase.Params>() {

    data class Params(val stream: StreamEntity) : UseCaseParams

    override suspend fun execute(collector: FlowCollector<Resource<StreamEntity>>, params: Params) {
        val added = api.service.addMagnet(params.stream.link).execute()
        val torrent = added.body()
        if (!added.isSuccessful || torrent == null) throw HttpException(added)
        // This call needs the id returned by addMagnet, so the order cannot change.
        val selected = api.service.selectFiles(torrent.id, "all").execute()
        if (!selected.isSuccessful) throw HttpException(selected)
        // The stream is emitted as it was given; no Real-Debrid data is added to it.
        collector.emit(Success(params.stream))
    }
}
