package com.domain.usecases.stream.resolver.premium

import android.content.SharedPreferences
import com.domain.network.api.torbox.TorboxApi
import com.domain.persistence.entities.StreamEntity
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Resolves a hoster link through Torbox (a web download, then its address) with the API key
 * stored under "torbox.apikey"; Torbox is at the setting "torbox.url".
 */
class TorboxResolver @Inject constructor(
    okHttpClient: OkHttpClient,
    private val preferences: SharedPreferences,
) {
    private val api: TorboxApi = Retrofit.Builder()
        .baseUrl(System.getProperty("torbox.url", "https://api.torbox.app/v1/api/"))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(TorboxApi::class.java)

    fun resolve(stream: StreamEntity): Flow<StreamEntity> = flow {
        val apiKey = preferences.getString("torbox.apikey", null) ?: throw IOException("Torbox: not signed in")
        val created = api.createWebDownload("Bearer $apiKey", stream.link).execute()
        val id = created.body()?.data?.webdownload_id
            ?: throw IOException("Torbox: " + (created.body()?.detail ?: created.errorBody()?.string() ?: "can't add this link"))
        val link = api.requestDownload(apiKey, id).execute()
        val url = link.body()?.data
        if (url.isNullOrEmpty()) throw IOException("Torbox: " + (link.body()?.detail ?: link.errorBody()?.string() ?: "can't resolve this link"))
        emit(stream.copy(resolvedUrl = url, fileName = created.body()?.data?.name ?: stream.fileName))
    }
}
