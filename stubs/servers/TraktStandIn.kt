// Stand-in for Trakt (api.trakt.tv), which can't be reached here: used only by the tests and the start
// command. It answers the Trakt calls the app makes (through trakt-java 6.11.2 and the app's TraktSource):
// the OAuth device flow and the code and refresh exchanges, granted at once; the user's settings, lists,
// list items, history and stats; the community ratings; and the sync lists (collection, history, watchlist),
// which the app's adds and removes change in memory. The user, their lists, the first sync state and one
// ready token are in stubs/servers/data/trakt.json. Titles are those of tmdb.json: a movie's, show's or
// episode's Trakt id is its TMDB id.
package stubs.servers

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.time.Instant
import java.time.LocalDate

/**
 * Answers the app's Trakt calls from memory, one request at a time under the object's lock.
 * Incoming paths are routed in a fixed order: OAuth posts first, then the public ratings, then a
 * bearer-token check against the tokens granted so far, then the readers and the sync writer. The
 * only state that changes after start is the sync lists (changed by sync) and the device codes and
 * tokens (changed by the OAuth calls). The watched, collected, history and stats answers are
 * rebuilt from the sync lists on each request, so an add shows up on the next read. Every entry's
 * tmdb must name a Catalogue title, or the !! lookups throw.
 */
object TraktStandIn : StandIn {
    override val prefix = "/trakt/"

    override fun properties(baseUrl: String) = mapOf("trakt.url" to "$baseUrl/trakt/")

    private const val PAGE_LIMIT = 10
    private const val UPDATED = "2024-05-01T00:00:00.000Z"
    private val data = readData("trakt.json")
    private val user = data.getAsJsonObject("user")

    /** One title on a list: [kind] is "movie", "show" or "episode", [tmdb] its TMDB id, [at] when it was put there. */
    private class Entry(val id: Long, val kind: String, val tmdb: Int, val at: String)

    private var lastEntryId = 0L

    private fun entries(items: List<JsonObject>): MutableList<Entry> = items.map { item ->
        val kind = listOf("movie", "show", "episode").first { item.has(it) }
        Entry(++lastEntryId, kind, item.int(kind), item.str("at")!!)
    }.toMutableList()

    private val lists = data.list("lists").map { it to entries(it.list("items")) }

    /** The user's sync lists: collected movies and episodes, one history entry per play, the watchlist. */
    private val syncLists = mapOf(
        "collection" to entries(data.list("collection")),
        "history" to entries(data.list("history")),
        "watchlist" to entries(data.list("watchlist")),
    )

    /** Device codes handed out, and whether each has been exchanged for a token already. */
    private val deviceCodes = mutableMapOf<String, Boolean>()
    private val accessTokens = data.list("tokens").mapNotNull { it.str("access_token") }.toMutableSet()
    private val refreshTokens = data.list("tokens").mapNotNull { it.str("refresh_token") }.toMutableSet()

    override fun handle(exchange: HttpExchange, path: String) {
        synchronized(this) { answer(exchange, path.trim('/')) }
    }

    private fun answer(exchange: HttpExchange, path: String) {
        val post = exchange.requestMethod == "POST"
        if (path.startsWith("oauth/")) return if (post) oauth(exchange, path) else notFound(exchange)
        val parts = path.split('/')
        // The community ratings are public: no sign-in needed.
        if (!post && parts.size == 3 && parts[2] == "ratings") return ratings(exchange, parts[0], parts[1])
        if (exchange.bearer() !in accessTokens) {
            return exchange.respondJson(401, jsonOf("error" to "invalid_token", "error_description" to "The access token is invalid"))
        }
        val q = exchange.query()
        val full = "full" in q["extended"].orEmpty().split(',')
        val syncName = path.removePrefix("sync/").removeSuffix("/remove")
        when {
            post && path.startsWith("sync/") && syncName in syncLists ->
                exchange.respondJson(200, sync(syncName, path.endsWith("/remove"), exchange.jsonBody()))
            post -> notFound(exchange)
            path == "users/settings" -> exchange.respondJson(200, settings())
            parts.size == 3 && parts[0] == "users" && isMe(parts[1]) && parts[2] == "lists" ->
                exchange.respondJson(200, JsonArray().apply { lists.forEach { (list, items) -> add(listJson(list, items)) } })
            parts.size == 3 && parts[0] == "users" && isMe(parts[1]) && parts[2] == "stats" -> exchange.respondJson(200, stats())
            parts.size == 3 && parts[0] == "lists" && parts[2] == "items" -> listItems(exchange, parts[1], q, full)
            parts.size in 3..4 && parts[0] == "users" && isMe(parts[1]) && parts[2] == "history" -> history(exchange, parts.getOrNull(3), q, full)
            path == "sync/collection/movies" -> exchange.respondJson(200, array(entriesOf("collection", "movie")) {
                jsonOf("collected_at" to it.at, "updated_at" to it.at, "movie" to movieJson(Catalogue.movie(it.tmdb)!!, full))
            })
            path == "sync/collection/shows" -> exchange.respondJson(200, collectedShows(full))
            path == "sync/watched/movies" -> exchange.respondJson(200, watchedMovies(full))
            path == "sync/watched/shows" -> exchange.respondJson(200, watchedShows(full))
            parts.size == 3 && path.startsWith("sync/watchlist/") && parts[2] in listOf("movies", "shows", "episodes") -> {
                val kind = parts[2].removeSuffix("s")
                exchange.respondJson(200, array(entriesOf("watchlist", kind).withIndex().toList()) { (index, entry) -> entryJson(entry, index + 1, full) })
            }
            else -> notFound(exchange)
        }
    }

    private fun notFound(exchange: HttpExchange) = exchange.respond(404, "application/json", ByteArray(0))

    private fun isMe(slug: String) = slug == "me" || slug == user.getAsJsonObject("ids").str("slug")

    private fun entriesOf(name: String, kind: String) = syncLists.getValue(name).filter { it.kind == kind }

    private fun <T> array(items: List<T>, json: (T) -> JsonObject) = JsonArray().apply { items.forEach { add(json(it)) } }

    /** The rating of a movie or show (by Trakt id, slug or IMDb id): the catalogue's vote average and count. */
    private fun ratings(exchange: HttpExchange, kind: String, id: String) {
        val items = when (kind) {
            "movies" -> Catalogue.movies
            "shows" -> Catalogue.shows
            else -> return notFound(exchange)
        }
        val item = items.find { id == it.str("id") || id == slugOf(it) || id == it.str("imdb_id") } ?: return notFound(exchange)
        val rating = item.num("vote_average")
        // Trakt's distribution counts the real votes given at each score. Here every vote lands on
        // the rounded average: a vote_average of 7.6 puts the whole vote_count under "8" and zero
        // under every other score.
        val distribution = (1..10).associate { "$it" to if (it == Math.round(rating).toInt()) item.int("vote_count") else 0 }
        exchange.respondJson(200, jsonOf("rating" to rating, "votes" to item.int("vote_count"), "distribution" to distribution))
    }

    // OAuth: device codes are granted on the first poll; any code of the browser sign-in is taken.

    private fun oauth(exchange: HttpExchange, path: String) {
        val body = exchange.jsonBody()
        when (path) {
            "oauth/device/code" -> {
                val code = randomCode(64)
                deviceCodes[code] = false
                exchange.respondJson(
                    200,
                    jsonOf(
                        "device_code" to code,
                        "user_code" to randomCode(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"),
                        "verification_url" to "${StandInServers.baseUrl}/trakt/activate",
                        "expires_in" to 600,
                        "interval" to 1,
                    ),
                )
            }
            "oauth/device/token" -> when (deviceCodes[body.str("code")]) {
                null -> exchange.respondJson(404, jsonOf("error" to "invalid_grant", "error_description" to "Invalid device_code"))
                true -> exchange.respondJson(409, jsonOf("error" to "already_used", "error_description" to "The device code was already used"))
                false -> {
                    deviceCodes[body.str("code")!!] = true
                    exchange.respondJson(200, grant())
                }
            }
            "oauth/token" -> when {
                body.str("grant_type") == "authorization_code" && !body.str("code").isNullOrBlank() -> exchange.respondJson(200, grant())
                body.str("grant_type") == "refresh_token" && refreshTokens.remove(body.str("refresh_token")) -> exchange.respondJson(200, grant())
                body.str("grant_type") in listOf("authorization_code", "refresh_token") -> exchange.respondJson(
                    401,
                    jsonOf("error" to "invalid_grant", "error_description" to "The provided authorization grant is invalid, expired or revoked"),
                )
                else -> exchange.respondJson(400, jsonOf("error" to "unsupported_grant_type", "error_description" to "The grant type is not supported"))
            }
            else -> notFound(exchange)
        }
    }

    private fun grant(): JsonObject {
        val access = randomCode(64)
        val refresh = randomCode(64)
        // Tokens granted here stay valid for as long as the server runs, whatever expires_in says.
        // Trakt rejects an access token with 401 once it has lapsed.
        accessTokens += access
        refreshTokens += refresh
        return jsonOf(
            "access_token" to access, "token_type" to "bearer", "expires_in" to 7_776_000, "refresh_token" to refresh,
            "scope" to "public", "created_at" to Instant.now().epochSecond,
        )
    }

    // The user, their lists and stats.

    private fun settings() = jsonOf(
        "user" to user,
        "account" to data.getAsJsonObject("account"),
        "connections" to listOf("facebook", "twitter", "mastodon", "google", "tumblr", "medium", "slack", "apple", "dropbox", "microsoft")
            .associateWith { false },
        "sharing_text" to mapOf("watching" to "I'm watching [item]", "watched" to "I just watched [item]", "rated" to "[item] [stars]"),
        "limits" to mapOf("list" to mapOf("count" to 100, "item_count" to 5000), "watchlist" to mapOf("item_count" to 5000)),
    )

    private fun listJson(list: JsonObject, items: List<Entry>) = list.pick("name", "description", "privacy", "created_at", "updated_at", "likes")
        .merge(
            jsonOf(
                "type" to "personal", "display_numbers" to true, "allow_comments" to true, "sort_by" to "rank", "sort_how" to "asc",
                "item_count" to items.size, "comment_count" to 0,
                "ids" to jsonOf("trakt" to list.int("trakt"), "slug" to list.str("slug")),
                "user" to user,
            ),
        )

    /** A list's items, [PAGE_LIMIT] a page unless limit says otherwise, with Trakt's pagination headers. */
    private fun listItems(exchange: HttpExchange, id: String, q: Map<String, String>, full: Boolean) {
        val items = lists.find { (list, _) -> list.str("trakt") == id || list.str("slug") == id }?.second ?: return notFound(exchange)
        val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val limit = q["limit"]?.toIntOrNull()?.coerceAtLeast(1) ?: PAGE_LIMIT
        exchange.responseHeaders.apply {
            set("X-Pagination-Page", "$page")
            set("X-Pagination-Limit", "$limit")
            set("X-Pagination-Page-Count", "${maxOf(1, (items.size + limit - 1) / limit)}")
            set("X-Pagination-Item-Count", "${items.size}")
        }
        val slice = items.withIndex().drop((page - 1) * limit).take(limit)
        exchange.respondJson(200, array(slice) { (index, entry) -> entryJson(entry, index + 1, full) })
    }

    /** The user's plays, newest first, of one type ("movies"; "shows", "seasons" or "episodes": episodes) or all, paged as Trakt does. */
    private fun history(exchange: HttpExchange, type: String?, q: Map<String, String>, full: Boolean) {
        val plays = syncLists.getValue("history").filter { type == null || it.kind == if (type == "movies") "movie" else "episode" }
            .sortedByDescending { it.at }
        val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val limit = q["limit"]?.toIntOrNull()?.coerceAtLeast(1) ?: PAGE_LIMIT
        exchange.responseHeaders.apply {
            set("X-Pagination-Page", "$page")
            set("X-Pagination-Limit", "$limit")
            set("X-Pagination-Page-Count", "${maxOf(1, (plays.size + limit - 1) / limit)}")
            set("X-Pagination-Item-Count", "${plays.size}")
        }
        exchange.respondJson(200, array(plays.drop((page - 1) * limit).take(limit)) { play ->
            jsonOf("id" to play.id, "watched_at" to play.at, "action" to "watch", "type" to play.kind).apply {
                if (play.kind == "movie") add("movie", movieJson(Catalogue.movie(play.tmdb)!!, full))
                else Catalogue.episode(play.tmdb)!!.let { add("episode", episodeJson(it, full)); add("show", showJson(it.show, full)) }
            }
        })
    }

    private fun stats(): JsonObject {
        val history = syncLists.getValue("history")
        val collection = syncLists.getValue("collection")
        val moviePlays = history.filter { it.kind == "movie" }
        val episodePlays = history.filter { it.kind == "episode" }
        val collectedEpisodes = collection.filter { it.kind == "episode" }.map { Catalogue.episode(it.tmdb)!! }
        // Ratings, comments, seasons and the network counts are fixed at zero whatever the user
        // has done. Trakt counts them from the account's real activity.
        return jsonOf(
            "movies" to jsonOf(
                "plays" to moviePlays.size, "watched" to moviePlays.distinctBy { it.tmdb }.size,
                "minutes" to moviePlays.sumOf { Catalogue.movie(it.tmdb)!!.int("runtime") },
                "collected" to collection.count { it.kind == "movie" }, "ratings" to 0, "comments" to 0,
            ),
            "shows" to jsonOf(
                "watched" to episodePlays.map { Catalogue.episode(it.tmdb)!!.show }.distinct().size,
                "collected" to collectedEpisodes.map { it.show }.distinct().size, "ratings" to 0, "comments" to 0,
            ),
            "seasons" to jsonOf("ratings" to 0, "comments" to 0),
            "episodes" to jsonOf(
                "plays" to episodePlays.size, "watched" to episodePlays.distinctBy { it.tmdb }.size,
                "minutes" to episodePlays.sumOf { Catalogue.episode(it.tmdb)!!.json.int("runtime") },
                "collected" to collectedEpisodes.size, "ratings" to 0, "comments" to 0,
            ),
            "network" to jsonOf("friends" to 0, "followers" to 0, "following" to 0),
            "ratings" to jsonOf("total" to 0, "distribution" to (1..10).associate { "$it" to 0 }),
        )
    }

    // The sync lists.

    private fun watchedMovies(full: Boolean) = array(entriesOf("history", "movie").groupBy { it.tmdb }.values.toList()) { plays ->
        val last = plays.maxOf { it.at }
        jsonOf("plays" to plays.size, "last_watched_at" to last, "last_updated_at" to last, "movie" to movieJson(Catalogue.movie(plays[0].tmdb)!!, full))
    }

    private fun watchedShows(full: Boolean): JsonArray {
        val byShow = entriesOf("history", "episode").groupBy { Catalogue.episode(it.tmdb)!!.show }
        return array(byShow.entries.sortedByDescending { (_, plays) -> plays.maxOf { it.at } }) { (show, plays) ->
            val last = plays.maxOf { it.at }
            val seasons = plays.groupBy { Catalogue.episode(it.tmdb)!!.season }.toSortedMap().map { (season, seasonPlays) ->
                jsonOf(
                    "number" to season,
                    "episodes" to seasonPlays.groupBy { Catalogue.episode(it.tmdb)!!.number }.toSortedMap().map { (number, episodePlays) ->
                        jsonOf("number" to number, "plays" to episodePlays.size, "last_watched_at" to episodePlays.maxOf { it.at })
                    },
                )
            }
            jsonOf(
                "plays" to plays.size, "last_watched_at" to last, "last_updated_at" to last, "reset_at" to null,
                "show" to showJson(show, full), "seasons" to seasons,
            )
        }
    }

    /** The collected episodes, by show and season, the last collected show first. */
    private fun collectedShows(full: Boolean): JsonArray {
        val byShow = entriesOf("collection", "episode").groupBy { Catalogue.episode(it.tmdb)!!.show }
        return array(byShow.entries.sortedByDescending { (_, items) -> items.maxOf { it.at } }) { (show, items) ->
            val last = items.maxOf { it.at }
            val seasons = items.groupBy { Catalogue.episode(it.tmdb)!!.season }.toSortedMap().map { (season, inSeason) ->
                jsonOf(
                    "number" to season,
                    "episodes" to inSeason.sortedBy { Catalogue.episode(it.tmdb)!!.number }
                        .map { jsonOf("number" to Catalogue.episode(it.tmdb)!!.number, "collected_at" to it.at) },
                )
            }
            jsonOf("last_collected_at" to last, "last_updated_at" to last, "show" to showJson(show, full), "seasons" to seasons)
        }
    }

    /**
     * Adds the items of a SyncItems body to the named sync list, or removes them, and answers as Trakt
     * does: how many were added (or deleted), how many were there already, and the items it doesn't know.
     * A show on the collection or history stands for its episodes (those of its seasons, if it names
     * any); a show on the watchlist is the show itself.
     */
    private fun sync(name: String, remove: Boolean, body: JsonObject): JsonObject {
        val list = syncLists.getValue(name)
        val keys = listOf("movies", "shows", "seasons", "episodes")
        val done = keys.associateWith { 0 }.toMutableMap()
        val existing = keys.associateWith { 0 }.toMutableMap()
        val notFound = JsonObject().apply { (keys + "people").forEach { add(it, JsonArray()) } }
        val timeField = if (name == "history") "watched_at" else "collected_at"

        fun record(kind: String, tmdb: Int, at: String?, key: String) {
            val there = list.filter { it.kind == kind && it.tmdb == tmdb }
            when {
                remove -> {
                    list.removeAll(there)
                    done[key] = done.getValue(key) + if (name == "history") there.size else minOf(there.size, 1)
                }
                name != "history" && there.isNotEmpty() -> existing[key] = existing.getValue(key) + 1
                else -> {
                    list.add(Entry(++lastEntryId, kind, tmdb, at ?: now()))
                    done[key] = done.getValue(key) + 1
                }
            }
        }

        body.list("movies").forEach { item ->
            val movie = findMovie(item) ?: return@forEach notFound.getAsJsonArray("movies").add(item)
            record("movie", movie.int("id"), item.str(timeField), "movies")
        }
        body.list("shows").forEach { item ->
            val show = findShow(item) ?: return@forEach notFound.getAsJsonArray("shows").add(item)
            if (name == "watchlist") return@forEach record("show", show.int("id"), null, "shows")
            episodesOf(show, item, timeField).forEach { (episode, at) -> record("episode", episode.id, at, "episodes") }
        }
        body.list("episodes").forEach { item ->
            val episode = Catalogue.episodes.find { ids(item).str("trakt") == "${it.id}" || ids(item).str("tmdb") == "${it.id}" }
                ?: return@forEach notFound.getAsJsonArray("episodes").add(item)
            record("episode", episode.id, item.str(timeField), "episodes")
        }
        return jsonOf(
            (if (remove) "deleted" else "added") to done,
            "existing" to existing.takeUnless { remove || name == "history" },
            "not_found" to notFound,
        )
    }

    /** The episodes a SyncShow names, each with its time (the episode's, else its season's, else the show's). */
    private fun episodesOf(show: JsonObject, item: JsonObject, timeField: String): List<Pair<Catalogue.Episode, String?>> {
        val all = Catalogue.episodesOf(show)
        val seasons = item.list("seasons")
        if (seasons.isEmpty()) return all.map { it to item.str(timeField) }
        return seasons.flatMap { season ->
            val inSeason = all.filter { it.season == season.int("number") }
            val numbers = season.list("episodes")
            if (numbers.isEmpty()) {
                inSeason.map { it to (season.str(timeField) ?: item.str(timeField)) }
            } else {
                numbers.mapNotNull { number ->
                    inSeason.find { it.number == number.int("number") }
                        ?.let { it to (number.str(timeField) ?: season.str(timeField) ?: item.str(timeField)) }
                }
            }
        }
    }

    private fun ids(item: JsonObject): JsonObject = item.getAsJsonObject("ids") ?: JsonObject()

    private fun findMovie(item: JsonObject): JsonObject? {
        val ids = ids(item)
        return Catalogue.movies.find {
            ids.str("trakt") == it.str("id") || ids.str("tmdb") == it.str("id") || ids.str("slug") == slugOf(it) ||
                (ids.str("imdb") != null && ids.str("imdb") == it.str("imdb_id"))
        }
    }

    private fun findShow(item: JsonObject): JsonObject? {
        val ids = ids(item)
        return Catalogue.shows.find {
            ids.str("trakt") == it.str("id") || ids.str("tmdb") == it.str("id") || ids.str("slug") == slugOf(it) ||
                (ids.str("imdb") != null && ids.str("imdb") == it.str("imdb_id")) ||
                (ids.str("tvdb") != null && ids.str("tvdb") == it.str("tvdb_id"))
        }
    }

    // Trakt's records of the catalogue's titles; "extended=full" adds the details.

    private fun slugOf(item: JsonObject) =
        if (item.has("title")) Catalogue.slug("${Catalogue.title(item)} ${Catalogue.year(item)}") else Catalogue.slug(Catalogue.title(item))

    private fun entryJson(entry: Entry, rank: Int, full: Boolean): JsonObject {
        val json = jsonOf("rank" to rank, "id" to entry.id, "listed_at" to entry.at, "notes" to null, "type" to entry.kind)
        when (entry.kind) {
            "movie" -> json.add("movie", movieJson(Catalogue.movie(entry.tmdb)!!, full))
            "show" -> json.add("show", showJson(Catalogue.show(entry.tmdb)!!, full))
            else -> Catalogue.episode(entry.tmdb)!!.let {
                json.add("episode", episodeJson(it, full))
                json.add("show", showJson(it.show, full))
            }
        }
        return json
    }

    private fun details(item: JsonObject) = jsonOf(
        "overview" to item.str("overview"), "rating" to item.num("vote_average"), "votes" to item.int("vote_count"),
        "comment_count" to 0, "updated_at" to UPDATED, "language" to item.str("original_language"),
        "available_translations" to listOf(item.str("original_language")),
        "genres" to Catalogue.genreNames(item).map(Catalogue::slug),
    )

    private fun movieJson(movie: JsonObject, full: Boolean): JsonObject {
        val id = movie.int("id")
        val json = jsonOf(
            "title" to movie.str("title"), "year" to Catalogue.year(movie),
            "ids" to jsonOf("trakt" to id, "slug" to slugOf(movie), "imdb" to movie.str("imdb_id"), "tmdb" to id),
        )
        if (!full) return json
        return json.merge(details(movie)).merge(
            jsonOf(
                "tagline" to movie.str("tagline"), "released" to movie.str("release_date"), "runtime" to movie.int("runtime"),
                "country" to "us", "status" to "released", "certification" to movie.str("certification"),
            ),
        )
    }

    private fun showJson(show: JsonObject, full: Boolean): JsonObject {
        val id = show.int("id")
        val json = jsonOf(
            "title" to show.str("name"), "year" to Catalogue.year(show),
            "ids" to jsonOf(
                "trakt" to id, "slug" to slugOf(show), "tvdb" to show.int("tvdb_id"), "imdb" to show.str("imdb_id"), "tmdb" to id,
            ),
        )
        if (!full) return json
        val firstAired = Catalogue.date(show)
        return json.merge(details(show)).merge(
            jsonOf(
                "first_aired" to "${firstAired}T00:00:00.000Z",
                "airs" to jsonOf(
                    "day" to LocalDate.parse(firstAired).dayOfWeek.name.lowercase().replaceFirstChar { it.uppercase() },
                    "time" to "21:00", "timezone" to "America/New_York",
                ),
                "runtime" to show.getAsJsonArray("episode_run_time").firstOrNull()?.asInt,
                "country" to show.getAsJsonArray("origin_country").firstOrNull()?.asString?.lowercase(),
                "status" to show.str("status")?.lowercase(),
                "aired_episodes" to Catalogue.episodesOf(show).size,
            ),
        )
    }

    private fun episodeJson(episode: Catalogue.Episode, full: Boolean): JsonObject {
        val json = jsonOf(
            "season" to episode.season, "number" to episode.number, "title" to episode.title,
            "ids" to jsonOf("trakt" to episode.id, "tmdb" to episode.id),
        )
        if (!full) return json
        return json.merge(
            jsonOf(
                "overview" to episode.json.str("overview"), "rating" to episode.json.num("vote_average"),
                "votes" to episode.json.int("vote_count"), "comment_count" to 0,
                "first_aired" to "${episode.json.str("air_date")}T00:00:00.000Z", "updated_at" to UPDATED,
                "available_translations" to listOf(episode.show.str("original_language")), "runtime" to episode.json.int("runtime"),
            ),
        )
    }
}
