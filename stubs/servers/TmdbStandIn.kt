// Stand-in for TMDB (api.themoviedb.org and its image host), which can't be reached here: used only by
// the tests and the start command. It answers the TMDB v3 calls that the app's code makes, in the JSON
// shapes tmdb-java parses, from the catalogue in stubs/servers/data/tmdb.json; images are small PNGs.
package stubs.servers

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.roundToInt

object TmdbStandIn : StandIn {
    override val prefix = "/tmdb/"

    override fun properties(baseUrl: String) = mapOf(
        "tmdb.url" to "$baseUrl/tmdb/3/",
        "tmdb.image.url" to "$baseUrl/tmdb/image/t/p/w780",
    )

    private const val PAGE_SIZE = 20
    private val data = readData("tmdb.json")
    private val movies = data.list("movies")
    private val shows = data.list("shows")
    private val people = data.list("people")
    private val credits = data.list("credits")

    /** A request TMDB refuses: the HTTP status, TMDB's status_code and its status_message. */
    private class Refusal(val http: Int, val code: Int, message: String) : Exception(message)

    private fun notFound(): Nothing = throw Refusal(404, 34, "The resource you requested could not be found.")

    override fun handle(exchange: HttpExchange, path: String) {
        // Every path under image/ gets a 16x24 PNG of one colour, taken from the path's hash,
        // whatever size or file the path names. The TMDB image host instead serves the stored
        // picture scaled to the size in the path.
        if (path.startsWith("image/")) return exchange.respond(200, "image/png", png(path.hashCode() and 0xFFFFFF))
        try {
            // No api_key parameter or bearer token is checked, while TMDB answers 401 to a request
            // without a valid key. Every non-GET call gets 404 here, including calls that TMDB
            // accepts, such as a POST to a movie's rating.
            if (exchange.requestMethod != "GET" || !path.startsWith("3/")) notFound()
            exchange.respondJson(200, answer(path.removePrefix("3/").trim('/').split('/'), exchange.query()))
        } catch (refusal: Refusal) {
            exchange.respondJson(refusal.http, jsonOf("status_code" to refusal.code, "status_message" to refusal.message))
        }
    }

    private fun answer(path: List<String>, q: Map<String, String>): JsonElement = when (path.joinToString("/")) {
        "movie/popular" -> page(movies.sortedByDescending { it.num("popularity") }.map(::movieItem), q)
        "movie/top_rated" -> page(movies.sortedWith(topRated).map(::movieItem), q)
        "tv/popular" -> page(shows.sortedByDescending { it.num("popularity") }.map(::showItem), q)
        "tv/top_rated" -> page(shows.sortedWith(topRated).map(::showItem), q)
        "discover/movie" -> page(discover(movies, q, "primary_release_year", "release_date", "original_title").map(::movieItem), q)
        "discover/tv" -> page(discover(shows, q, "first_air_date_year", "first_air_date", "original_name").map(::showItem), q)
        "search/movie" -> page(search(movies, q, "title", "original_title").map(::movieItem), q)
        "search/tv" -> page(search(shows, q, "name", "original_name").map(::showItem), q)
        "search/multi" -> page(multiSearch(q), q)
        "genre/movie/list", "genre/tv/list" -> jsonOf("genres" to data.getAsJsonObject("genres")[path[1]])
        else -> when (path[0]) {
            "movie" -> movie(path.drop(1), q)
            "tv" -> tv(path.drop(1), q)
            "person" -> person(path.drop(1), q)
            "credit" -> if (path.size == 2) credit(path[1]) else notFound()
            else -> notFound()
        }
    }

    private fun movie(rest: List<String>, q: Map<String, String>): JsonElement {
        val movie = find(movies, rest.firstOrNull())
        val parts = mapOf(
            "credits" to { creditsOf("movie", movie.int("id")) },
            "external_ids" to { movie.pick("id", "imdb_id") },
            "images" to { images(movie) },
            "recommendations" to { page(recommendations(movie, movies).map(::movieItem), q) },
            "release_dates" to { releaseDates(movie) },
            "videos" to { videos(movie.int("id"), movie) },
        )
        return withParts(movieDetail(movie), parts, rest.drop(1), q)
    }

    private fun tv(rest: List<String>, q: Map<String, String>): JsonElement {
        val show = find(shows, rest.firstOrNull())
        if (rest.getOrNull(1) == "season" && rest.size >= 3) {
            val season = show.list("seasons").find { it.str("season_number") == rest[2] } ?: notFound()
            if (rest.size == 3) return seasonDetail(show, season)
            if (rest[3] != "episode" || rest.size < 5) notFound()
            val episode = season.list("episodes").find { it.str("episode_number") == rest[4] } ?: notFound()
            val parts = mapOf("videos" to { videos(episode.int("id"), episode) })
            return withParts(episodeDetail(show, season, episode), parts, rest.drop(5), q)
        }
        val parts = mapOf(
            "credits" to { creditsOf("tv", show.int("id")) },
            "external_ids" to { show.pick("id", "imdb_id", "tvdb_id") },
            "images" to { images(show) },
            "recommendations" to { page(recommendations(show, shows).map(::showItem), q) },
            "videos" to { videos(show.int("id"), show) },
        )
        return withParts(showDetail(show), parts, rest.drop(1), q)
    }

    private fun person(rest: List<String>, q: Map<String, String>): JsonElement {
        val person = find(people, rest.firstOrNull())
        val parts = mapOf(
            "movie_credits" to { personCredits(person, "movie") },
            "tv_credits" to { personCredits(person, "tv") },
            "combined_credits" to { personCredits(person, null) },
        )
        return withParts(personDetail(person), parts, rest.drop(1), q)
    }

    /** The object with the parts that append_to_response names, or, for a path one longer, that part alone. */
    private fun withParts(detail: JsonObject, parts: Map<String, () -> JsonElement>, rest: List<String>, q: Map<String, String>) =
        when (rest.size) {
            0 -> detail.apply {
                q["append_to_response"].orEmpty().split(',').forEach { name -> parts[name.trim()]?.let { add(name.trim(), it()) } }
            }
            1 -> parts[rest[0]]?.invoke() ?: notFound()
            else -> notFound()
        }

    private fun find(items: List<JsonObject>, id: String?) = items.find { it.str("id") == id } ?: notFound()

    private fun page(items: List<JsonObject>, q: Map<String, String>): JsonObject {
        val page = q["page"]?.let {
            it.toIntOrNull()?.takeIf { number -> number in 1..500 }
                ?: throw Refusal(400, 22, "Invalid page: Pages start at 1 and max at 500. They are expected to be an integer.")
        } ?: 1
        return jsonOf(
            "page" to page,
            "results" to items.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE),
            "total_pages" to maxOf(1, (items.size + PAGE_SIZE - 1) / PAGE_SIZE),
            "total_results" to items.size,
        )
    }

    private val topRated = compareByDescending<JsonObject> { it.num("vote_average") }.thenByDescending { it.num("vote_count") }

    /** with_genres takes "," for all of and "|" for any of; the year and the lowest vote filter, sort_by orders. */
    private fun discover(
        items: List<JsonObject>, q: Map<String, String>, yearParam: String, dateField: String, titleField: String,
    ): List<JsonObject> {
        val genres = q["with_genres"]?.takeIf { it.isNotBlank() }?.split('|')
            ?.map { all -> all.split(',').mapNotNull { it.trim().toIntOrNull() } }
        val year = q[yearParam]?.toIntOrNull()
        val minVote = q["vote_average.gte"]?.toDoubleOrNull()
        val found = items.filter { item ->
            (genres == null || genres.any { ids(item).containsAll(it) }) &&
                (year == null || item.str(dateField)?.take(4) == "$year") &&
                (minVote == null || item.num("vote_average") >= minVote)
        }
        val sortBy = q["sort_by"] ?: "popularity.desc"
        val field = when (val name = sortBy.substringBefore('.')) {
            "release_date", "primary_release_date", "first_air_date" -> dateField
            "original_title", "original_name" -> titleField
            else -> name
        }
        val ascending = compareBy<JsonObject> { item ->
            item.get(field)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let { if (it.isNumber) it.asDouble else it.asString }
        }
        return found.sortedWith(if (sortBy.endsWith(".asc")) ascending else ascending.reversed())
    }

    /** Items whose title fields contain the query, any case; most popular first. */
    private fun search(items: List<JsonObject>, q: Map<String, String>, vararg fields: String): List<JsonObject> {
        val query = q["query"].orEmpty().trim()
        if (query.isEmpty()) return emptyList()
        return items.filter { item -> fields.any { item.str(it)?.contains(query, ignoreCase = true) == true } }
            .sortedByDescending { it.num("popularity") }
    }

    private fun multiSearch(q: Map<String, String>): List<JsonObject> =
        (search(movies, q, "title", "original_title").map { movieItem(it).merge(jsonOf("media_type" to "movie")) } +
            search(shows, q, "name", "original_name").map { showItem(it).merge(jsonOf("media_type" to "tv")) } +
            search(people, q, "name").map(::personItem))
            .sortedByDescending { it.num("popularity") }

    /** Same-kind titles sharing a genre: most shared genres first, then most popular. */
    private fun recommendations(item: JsonObject, all: List<JsonObject>): List<JsonObject> {
        val mine = ids(item)
        return all.filter { it !== item && ids(it).any(mine::contains) }
            .sortedWith(compareByDescending<JsonObject> { ids(it).count(mine::contains) }.thenByDescending { it.num("popularity") })
    }

    private fun ids(item: JsonObject) = item.getAsJsonArray("genre_ids").map { it.asInt }

    private fun genres(kind: String, item: JsonObject) =
        ids(item).mapNotNull { id -> data.getAsJsonObject("genres").list(kind).find { it.int("id") == id } }

    private fun movieItem(movie: JsonObject) = movie.pick(
        "id", "title", "original_title", "original_language", "overview", "release_date",
        "poster_path", "backdrop_path", "genre_ids", "popularity", "vote_average", "vote_count",
    ).merge(jsonOf("adult" to false, "video" to false))

    private fun showItem(show: JsonObject) = show.pick(
        "id", "name", "original_name", "original_language", "origin_country", "overview", "first_air_date",
        "poster_path", "backdrop_path", "genre_ids", "popularity", "vote_average", "vote_count",
    ).merge(jsonOf("adult" to false))

    private fun movieDetail(movie: JsonObject) = movieItem(movie).apply { remove("genre_ids") }
        .merge(movie.pick("imdb_id", "tagline", "runtime", "status", "budget", "revenue"))
        .merge(jsonOf("genres" to genres("movie", movie)))

    private fun showDetail(show: JsonObject): JsonObject {
        val seasons = show.list("seasons")
        val episodes = seasons.flatMap { it.list("episodes") }
        return showItem(show).apply { remove("genre_ids") }
            .merge(show.pick("tagline", "status", "type", "episode_run_time"))
            .merge(
                jsonOf(
                    "genres" to genres("tv", show),
                    "in_production" to (show.str("status") == "Returning Series"),
                    "languages" to listOf(show.str("original_language")),
                    "last_air_date" to episodes.lastOrNull()?.str("air_date"),
                    "number_of_seasons" to seasons.size,
                    "number_of_episodes" to episodes.size,
                    "seasons" to seasons.map(::seasonSummary),
                ),
            )
    }

    private fun seasonSummary(season: JsonObject) = season.pick("id", "name", "overview", "air_date", "poster_path", "season_number")
        .merge(jsonOf("episode_count" to season.list("episodes").size))

    private fun seasonDetail(show: JsonObject, season: JsonObject) = jsonOf("_id" to "%024x".format(season.int("id")))
        .merge(season.pick("id", "air_date", "name", "overview", "poster_path", "season_number"))
        .merge(jsonOf("episodes" to season.list("episodes").map { episodeDetail(show, season, it) }))

    private fun episodeDetail(show: JsonObject, season: JsonObject, episode: JsonObject): JsonObject {
        val own = credits.filter {
            it.str("media_type") == "tv" && it.int("media_id") == show.int("id") &&
                it.str("season") == season.str("season_number") && it.str("episode") == episode.str("episode_number")
        }
        // production_code is always empty, and episode_type is only ever finale (the season's last
        // episode) or standard. TMDB gives each episode its own code and uses more types, such as
        // mid_season.
        return episode.pick("id", "name", "overview", "air_date", "episode_number", "runtime", "still_path", "vote_average", "vote_count")
            .merge(
                jsonOf(
                    "season_number" to season.int("season_number"),
                    "show_id" to show.int("id"),
                    "production_code" to "",
                    "episode_type" to if (season.list("episodes").last() === episode) "finale" else "standard",
                    "crew" to own.filter { it.has("job") }.map(::crewMember),
                    "guest_stars" to own.filter { !it.has("job") }.map(::castMember),
                ),
            )
    }

    /** The cast and crew of a movie or show as a whole (episode credits are the episodes' own). */
    private fun creditsOf(mediaType: String, id: Int): JsonObject {
        val own = credits.filter { it.str("media_type") == mediaType && it.int("media_id") == id && !it.has("season") }
        return jsonOf(
            "id" to id,
            "cast" to own.filter { !it.has("job") }.sortedBy { it.int("order") }.map(::castMember),
            "crew" to own.filter { it.has("job") }.map(::crewMember),
        )
    }

    private fun personOf(credit: JsonObject) = people.first { it.int("id") == credit.int("person") }

    private fun member(credit: JsonObject): JsonObject {
        val person = personOf(credit)
        return jsonOf("adult" to false, "original_name" to person.str("name"), "credit_id" to credit.str("credit_id"))
            .merge(person.pick("gender", "id", "known_for_department", "name", "popularity", "profile_path"))
    }

    private fun castMember(credit: JsonObject) = member(credit).merge(credit.pick("character", "order"))

    private fun crewMember(credit: JsonObject) = member(credit).merge(credit.pick("department", "job"))

    /** The movie or show of a credit as a list item with its media_type. */
    private fun mediaOf(credit: JsonObject): JsonObject = if (credit.str("media_type") == "movie") {
        movieItem(find(movies, credit.str("media_id"))).merge(jsonOf("media_type" to "movie"))
    } else {
        showItem(find(shows, credit.str("media_id"))).merge(jsonOf("media_type" to "tv"))
    }

    private fun personItem(person: JsonObject) = jsonOf("adult" to false)
        .merge(person.pick("gender", "id", "known_for_department", "name", "popularity", "profile_path"))
        .merge(
            jsonOf(
                "media_type" to "person",
                "known_for" to credits.filter { it.int("person") == person.int("id") && !it.has("season") }
                    .map(::mediaOf).distinctBy { it.str("media_type") + it.str("id") }
                    .sortedByDescending { it.num("popularity") }.take(3),
            ),
        )

    /**
     * also_known_as is always empty here, where TMDB lists a person's other names.
     */
    private fun personDetail(person: JsonObject) = jsonOf("adult" to false, "also_known_as" to emptyList<String>())
        .merge(
            person.pick(
                "biography", "birthday", "deathday", "gender", "id", "imdb_id", "known_for_department",
                "name", "place_of_birth", "popularity", "profile_path",
            ),
        )

    /** A person's credits (of one media type, or all with null), each a list item with the role. */
    private fun personCredits(person: JsonObject, mediaType: String?): JsonObject {
        val own = credits.filter { it.int("person") == person.int("id") && (mediaType == null || it.str("media_type") == mediaType) }
        fun entry(credit: JsonObject) = mediaOf(credit).merge(
            jsonOf(
                "credit_id" to credit.str("credit_id"),
                "episode_count" to when {
                    credit.str("media_type") != "tv" -> null
                    credit.has("episode") -> 1
                    else -> find(shows, credit.str("media_id")).list("seasons").sumOf { it.list("episodes").size }
                },
            ),
        )
        return jsonOf(
            "id" to person.int("id"),
            "cast" to own.filter { !it.has("job") }.map { entry(it).merge(it.pick("character", "order")) },
            "crew" to own.filter { it.has("job") }.map { entry(it).merge(it.pick("department", "job")) },
        )
    }

    private fun credit(id: String): JsonObject {
        val credit = credits.find { it.str("credit_id") == id } ?: notFound()
        val media = mediaOf(credit).apply { remove("media_type") }.merge(credit.pick("character"))
        if (credit.str("media_type") == "tv") {
            val seasons = find(shows, credit.str("media_id")).list("seasons")
                .filter { !credit.has("season") || it.str("season_number") == credit.str("season") }
            media.merge(jsonOf("seasons" to seasons.map(::seasonSummary)))
        }
        return jsonOf(
            "credit_type" to if (credit.has("job")) "crew" else "cast",
            "department" to (credit.str("department") ?: "Acting"),
            "job" to (credit.str("job") ?: "Actor"),
            "media" to media,
            "media_type" to credit.str("media_type"),
            "id" to id,
            "person" to jsonOf("adult" to false)
                .merge(personOf(credit).pick("gender", "id", "known_for_department", "name", "popularity", "profile_path")),
        )
    }

    /** Posters and backdrops from the item's own paths, logos from its data. */
    private fun images(item: JsonObject) = jsonOf(
        "id" to item.int("id"),
        "backdrops" to listOfNotNull(item.str("backdrop_path")?.let { image(it, 1280, 720, 1.778, 0) }),
        "logos" to item.list("logos").map {
            val aspect = it.num("aspect_ratio")
            image(it.str("file_path"), 500, (500 / aspect).roundToInt(), aspect, it.int("vote_count"))
        },
        "posters" to listOfNotNull(item.str("poster_path")?.let { image(it, 780, 1170, 0.667, 0) }),
    )

    /**
     * iso_639_1 is always en, and the poster and backdrop sizes passed in are fixed, while TMDB
     * reports each image's own language (or null) and its measured width and height.
     */
    private fun image(path: String?, width: Int, height: Int, aspect: Double, votes: Int) = jsonOf(
        "aspect_ratio" to aspect, "height" to height, "iso_639_1" to "en", "file_path" to path, "vote_count" to votes, "width" to width,
    )

    private fun videos(id: Int, item: JsonObject) = jsonOf(
        "id" to id,
        "results" to item.list("videos").map {
            // Site, size, official and the language and country codes are the same for every video
            // here. TMDB gives these per video and also lists videos from sites other than
            // YouTube.
            it.pick("id", "key", "name", "type")
                .merge(jsonOf("iso_639_1" to "en", "iso_3166_1" to "US", "site" to "YouTube", "size" to 1080, "official" to true))
        },
    )

    /**
     * Only one US release of type 3 is given, dated from release_date. TMDB lists release dates
     * for each country, often with several types.
     */
    private fun releaseDates(movie: JsonObject) = jsonOf(
        "id" to movie.int("id"),
        "results" to listOf(
            jsonOf(
                "iso_3166_1" to "US",
                "release_dates" to listOf(
                    jsonOf(
                        "certification" to movie.str("certification"), "iso_639_1" to "", "note" to "",
                        "release_date" to "${movie.str("release_date")}T00:00:00.000Z", "type" to 3,
                    ),
                ),
            ),
        ),
    )

    /** A 16x24 PNG of one colour (8-bit RGB), written by hand. */
    private fun png(rgb: Int): ByteArray {
        val width = 16
        val height = 24
        val pixels = ByteArrayOutputStream()
        repeat(height) {
            pixels.write(0)
            repeat(width) { pixels.write(rgb shr 16); pixels.write(rgb shr 8); pixels.write(rgb) }
        }
        val out = ByteArrayOutputStream()
        val stream = DataOutputStream(out)
        stream.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, body: ByteArray) {
            val typed = type.toByteArray() + body
            stream.writeInt(body.size)
            stream.write(typed)
            stream.writeInt(CRC32().apply { update(typed) }.value.toInt())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(byteArrayOf(8, 2, 0, 0, 0)).array())
        val compressed = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { zip -> zip.write(pixels.toByteArray()) } }
        chunk("IDAT", compressed.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }
}
