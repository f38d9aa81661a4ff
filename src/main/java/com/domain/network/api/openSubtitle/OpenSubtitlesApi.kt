/*
 * Declares OpenSubtitles' calls: login for a token, account and language lookups, a subtitle
 * search and a download that returns a temporary link. Each returns a Call, so callers choose
 * between blocking execute and enqueue.
 */
package com.domain.network.api.openSubtitle

import com.domain.network.api.openSubtitle.models.DownloadRequest
import com.domain.network.api.openSubtitle.models.DownloadResponse
import com.domain.network.api.openSubtitle.models.LanguagesResponse
import com.domain.network.api.openSubtitle.models.LoginRequest
import com.domain.network.api.openSubtitle.models.LoginResponse
import com.domain.network.api.openSubtitle.models.SubtitlesResponse
import com.domain.network.api.openSubtitle.models.UserInfoResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * OpenSubtitles' REST API (v1).
 */
interface OpenSubtitlesApi {
    @POST("login")
    fun login(@Body request: LoginRequest): Call<LoginResponse>

    @GET("infos/user")
    fun userInfo(): Call<UserInfoResponse>

    @GET("infos/languages")
    fun languages(): Call<LanguagesResponse>

    /**
     * Any filter may be null and is then left out of the query; languages travels as one string.
     */
    @GET("subtitles")
    fun subtitles(
        @Query("tmdb_id") tmdbId: Long?,
        @Query("parent_tmdb_id") parentTmdbId: Long?,
        @Query("imdb_id") imdbId: String?,
        @Query("season_number") seasonNumber: Int?,
        @Query("episode_number") episodeNumber: Int?,
        @Query("languages") languages: String?
    ): Call<SubtitlesResponse>

    /**
     * fileId comes from a search result's files.
     */
    @POST("download")
    fun download(@Body request: DownloadRequest): Call<DownloadResponse>
}
