/*
 * Gives the app its Trakt HTTP calls and a step that swaps Trakt items for TMDB records. The list
 * and user-stats interfaces are both created from one Retrofit instance. Its OkHttp client signs
 * each request through the session and answers failed authentication through TraktV2Authenticator,
 * and its Gson parses replies as trakt-java does. Callers take a service from api, pass extended
 * to listItems, and run the loaded entities through mapper.
 */
package com.domain.usecases.trakt

import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.uwetrottmann.trakt5.TraktV2
import com.uwetrottmann.trakt5.TraktV2Authenticator
import com.uwetrottmann.trakt5.TraktV2Helper
import com.uwetrottmann.trakt5.entities.ListEntry
import com.uwetrottmann.trakt5.enums.Extended
import javax.inject.Inject
import javax.inject.Singleton
import network.TmdbClient
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import session.SessionStore
import user.UserProfile

/**
 * Trakt's lists and the user's stats (calls trakt-java lacks) over the signed-in session, and the
 * [mapper] that gives Trakt's items TMDB's texts and images.
 */
@Singleton
class TraktSource @Inject constructor(session: SessionStore, okHttpClient: OkHttpClient, tmdb: TmdbClient, profile: UserProfile) {
    /**
     * The base URL is the system property trakt.url, else trakt-java's API address; newBuilder
     * keeps the injected client's settings and pool while adding request signing and the
     * authenticator.
     */
    val api = Api(
        Retrofit.Builder()
            .baseUrl(System.getProperty("trakt.url", TraktV2.API_URL))
            .client(
                okHttpClient.newBuilder()
                    .addNetworkInterceptor(session.signer)
                    .authenticator(TraktV2Authenticator(session))
                    .build()
            )
            .addConverterFactory(GsonConverterFactory.create(TraktV2Helper.getGsonBuilder().create()))
            .build()
    )

    val extended = Extended.FULL

    val mapper = TmdbMapper(tmdb, profile)

    class Api(private val retrofit: Retrofit) {
        fun lists(): Lists = retrofit.create(Lists::class.java)
        fun users(): Users = retrofit.create(Users::class.java)
    }

    interface Lists {
        @GET("lists/{id}/items")
        fun listItems(@Path("id") id: Int, @Query("page") page: Int, @Query("extended") extended: Extended): Call<List<ListEntry>>
    }

    interface Users {
        /** [id] is a user slug, "me" for the signed-in user. */
        @GET("users/{id}/stats")
        fun stats(@Path("id") id: String): Call<TraktUserStats>
    }

    /** Replaces each movie and show that has a TMDB id with TMDB's record of it, keeping the Trakt id. */
    class TmdbMapper(private val tmdb: TmdbClient, private val profile: UserProfile) {
        /**
         * Handles one entity at a time with blocking calls, so it must run off the main thread.
         * Entities without a TMDB id, episodes, and items whose TMDB reply has no body stay as
         * they were. For three items where one lacks a TMDB id, two requests are made.
         */
        fun map(entities: List<EntityBase>): List<EntityBase> = entities.map { entity ->
            val tmdbId = entity.ids.tmdbid?.toInt() ?: return@map entity
            when (entity) {
                is MovieEntity -> tmdb.moviesService().summary(tmdbId, profile.language).execute().body()
                    ?.let { MovieEntity.fromTmdbMovie(it) }
                is ShowEntity -> tmdb.tvService().tv(tmdbId, profile.language).execute().body()
                    ?.let { ShowEntity.fromTmdbShow(it) }
                else -> null
            }?.also { it.ids.traktid = entity.ids.traktid } ?: entity
        }
    }
}
