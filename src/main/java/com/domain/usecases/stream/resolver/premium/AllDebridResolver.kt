package com.domain.usecases.stream.resolver.premium

import alldebrid.AllDebridUseCase
import android.content.SharedPreferences
import com.domain.persistence.entities.StreamEntity
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Resolves a hoster link through AllDebrid (link/unlock) with the signed-in API key.
 */
class AllDebridResolver @Inject constructor(
    private val allDebrid: AllDebridUseCase,
    private val preferences: SharedPreferences,
) {
    fun resolve(stream: StreamEntity): Flow<StreamEntity> = flow {
        val apiKey = preferences.getString("alldebrid.apikey", null) ?: throw IOException("AllDebrid: not signed in")
        val response = allDebrid.api.unlockLink(apiKey, stream.link)
        val data = response.body()?.data
        if (!response.isSuccessful || response.body()?.status != "success" || data?.link.isNullOrEmpty()) {
            throw IOException("AllDebrid: " + (response.errorBody()?.string() ?: "can't resolve this link"))
        }
        emit(stream.copy(resolvedUrl = data!!.link, fileName = data.filename ?: stream.fileName, fileSize = data.filesize ?: stream.fileSize))
    }
}
