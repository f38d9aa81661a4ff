/*
 * Runs one synchronous Premiumize direct-download request inside a cold flow, picks one file from
 * the answer and emits a copy of the stream pointing at it. Every failure is an IOException with a
 * readable message, thrown into the flow's collector.
 */
package com.domain.usecases.stream.resolver.premium

import android.content.SharedPreferences
import com.domain.persistence.entities.StreamEntity
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import premiumize.PremiumizeUseCase

/**
 * Resolves a hoster link through Premiumize (transfer/directdl) with the signed-in API key.
 */
class PremiumizeResolver @Inject constructor(
    private val premiumize: PremiumizeUseCase,
    private val preferences: SharedPreferences,
) {
    /** Emits the stream with the address of its largest file, or fails with Premiumize's message. */
    fun resolve(stream: StreamEntity): Flow<StreamEntity> = flow {
        // Without a stored key the flow fails before any network call.
        val apiKey = preferences.getString("premiumize.clientid", null) ?: throw IOException("Premiumize: not signed in")
        val response = premiumize.directDownload(apiKey, stream.link).execute()
        val body = response.body()
        // Files with neither address are dropped, stream_link is preferred over link, and a
        // missing size counts as 0: sizes of 700, null and 1400 pick the 1400 file.
        val file = body?.content?.filter { !(it.stream_link ?: it.link).isNullOrEmpty() }?.maxByOrNull { it.size ?: 0L }
        // Fails unless the status is successful, Premiumize answers "success" and at least one
        // file is left.
        if (!response.isSuccessful || body?.status != "success" || file == null) {
            // The message comes from Premiumize's message, else the error body, else a fixed text.
            throw IOException("Premiumize: " + (body?.message ?: response.errorBody()?.string() ?: "can't resolve this link"))
        }
        // copy leaves the given stream unchanged; the file name is the last path segment, and
        // values that are missing keep the stream's own.
        emit(
            stream.copy(
                resolvedUrl = file.stream_link ?: file.link,
                fileName = file.path?.substringAfterLast('/') ?: stream.fileName,
                fileSize = file.size ?: stream.fileSize
            )
        )
    }
}
