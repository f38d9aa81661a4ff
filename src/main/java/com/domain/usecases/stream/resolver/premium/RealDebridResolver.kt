/*
 * Runs the unrestrict call synchronously inside a cold flow and emits a copy of the stream with
 * Real-Debrid's download address. A failed status, a missing body or an empty address fails the
 * flow with an IOException.
 */
package com.domain.usecases.stream.resolver.premium

import com.domain.persistence.entities.StreamEntity
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import repository.RealDebridApi

/**
 * Resolves a hoster link through Real-Debrid (unrestrict/link) into the address to play.
 */
class RealDebridResolver @Inject constructor(private val api: RealDebridApi) {
    /** Emits the stream with its direct address, or fails with Real-Debrid's answer. */
    fun resolve(stream: StreamEntity): Flow<StreamEntity> = flow {
        val response = api.service.unrestrictLink(stream.link).execute()
        val body = response.body()
        // isNullOrEmpty is also true when the body is null, so this one check covers a missing
        // body.
        if (!response.isSuccessful || body?.download.isNullOrEmpty()) {
            throw IOException("Real-Debrid: " + (response.errorBody()?.string() ?: "can't resolve this link"))
        }
        // The !! cannot fail, because the check above threw for a null body. The file name and
        // size fall back to the stream's own values.
        emit(stream.copy(resolvedUrl = body!!.download, fileName = body.filename ?: stream.fileName, fileSize = body.filesize ?: stream.fileSize))
    }
}
