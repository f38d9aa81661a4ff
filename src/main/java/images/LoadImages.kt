/*
 * Asks TMDB for a movie's or show's image list through a small Retrofit service built on the TMDB
 * client's own Retrofit instance.
 */
package images

import com.domain.network.api.tmdb.model.Logo
import javax.inject.Inject
import media.MediaType
import network.TmdbClient
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * TMDB's images of a movie or show, with the logos that tmdb-java's Images leaves out.
 */
class LoadImages @Inject constructor(private val tmdbClient: TmdbClient) {

    data class ImageParams(val id: Long, val type: MediaType?)

    class Images(val logos: List<Logo>?)

    interface ImagesService {
        @GET("movie/{id}/images")
        fun movieImages(@Path("id") id: Int): Call<Images>

        @GET("tv/{id}/images")
        fun tvImages(@Path("id") id: Int): Call<Images>
    }

    /** Blocking; null for a failed request or a type without images. */
    fun getImages(id: Int, type: MediaType?): Images? {
        // The service is created on every call, from the client's current Retrofit.
        val service = tmdbClient.retrofit().create(ImagesService::class.java)
        val call = when (type) {
            MediaType.MOVIE -> service.movieImages(id)
            // TV and SHOW share the tv endpoint; EPISODE, PERSON and null take the else branch.
            MediaType.TV, MediaType.SHOW -> service.tvImages(id)
            else -> return null
        }
        // execute blocks the calling thread, so this must stay off the main thread; an I/O failure
        // throws instead of giving null.
        return call.execute().takeIf { it.isSuccessful }?.body()
    }
}
