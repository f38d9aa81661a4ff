// Stand-in for OpenSubtitles (api.opensubtitles.com), which can't be reached here: used only by the tests
// and the start command. It answers the REST v1 calls the app makes: signing in with a user name and
// password, the signed-in account, the languages, searching the subtitles of a movie or an episode, and
// downloading one, counted against the account's (or an anonymous) daily quota. The accounts and which
// languages each title has are in stubs/servers/data/opensubtitles.json; titles are those of tmdb.json. A
// download's link, on this server, serves a small WebVTT or SRT file made from the title's texts.
package stubs.servers

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.net.URLEncoder
import java.time.Instant
import java.time.temporal.ChronoUnit

object OpenSubtitlesStandIn : StandIn {
    override val prefix = "/opensubtitles/"

    override fun properties(baseUrl: String) = mapOf("opensubtitles.url" to "$baseUrl/opensubtitles/api/v1/")

    private const val PER_PAGE = 60
    private val data = readData("opensubtitles.json")
    private val users = data.list("users")
    private val languages = data.list("languages")
    private val anonymousDownloads = data.int("anonymous_downloads")

    /** Signed-in tokens: token -> user name. */
    private val tokens = data.list("tokens").associate { it.str("token")!! to it.str("username")!! }.toMutableMap()

    /** Downloads made today by each user name ("" for anonymous ones). */
    private val downloadsBy = mutableMapOf<String, Int>()

    /** One subtitle file: of a movie or of an episode, in one language. */
    private class Subtitle(val fileId: Int, val language: String, val movie: JsonObject?, val episode: Catalogue.Episode?, var downloads: Int) {
        val item: JsonObject get() = movie ?: episode!!.json
        val tmdbId: Int get() = item.int("id")
    }

    private val subtitles: List<Subtitle> = data.getAsJsonObject("subtitles").entrySet().flatMap { (id, codes) ->
        val movie = Catalogue.movie(id.toInt())
        val titles = if (movie != null) listOf(movie to null) else Catalogue.episodesOf(Catalogue.show(id.toInt())!!).map { null to it }
        titles.flatMap { (movie, episode) ->
            codes.asJsonArray.map { it.asString }.map { code ->
                val owner = movie?.int("id") ?: episode!!.id
                Subtitle(owner * 100 + languages.indexOfFirst { it.str("language_code") == code }, code, movie, episode, 150 + owner * 37 % 900)
            }
        }
    }

    override fun handle(exchange: HttpExchange, path: String) {
        synchronized(this) { answer(exchange, path) }
    }

    private fun answer(exchange: HttpExchange, path: String) {
        val post = exchange.requestMethod == "POST"
        // No Api-Key header is looked at in this stub. OpenSubtitles refuses calls that lack one.
        val token = exchange.bearer()
        val user = users.find { it.str("username") == tokens[token] }
        when {
            !post && path.startsWith("download/") -> file(exchange, path.split('/'))
            !path.startsWith("api/v1/") -> refuse(exchange, 404, "Not found")
            post && path == "api/v1/login" -> login(exchange, exchange.jsonBody())
            token != null && user == null -> refuse(exchange, 401, "invalid token")
            !post && path == "api/v1/infos/user" ->
                if (user == null) refuse(exchange, 401, "You must be logged in") else exchange.respondJson(200, jsonOf("data" to account(user)))
            !post && path == "api/v1/infos/languages" -> exchange.respondJson(200, jsonOf("data" to languages))
            !post && path == "api/v1/subtitles" -> exchange.respondJson(200, search(exchange.query()))
            post && path == "api/v1/download" -> download(exchange, exchange.jsonBody(), user)
            else -> refuse(exchange, 404, "Not found")
        }
    }

    private fun refuse(exchange: HttpExchange, status: Int, message: String) = exchange.respondJson(status, jsonOf("message" to message, "status" to status))

    private fun login(exchange: HttpExchange, body: JsonObject) {
        val user = users.find { it.str("username") == body.str("username") && it.str("password") == body.str("password") }
            ?: return refuse(exchange, 401, "Error, invalid username/password")
        // Tokens made here stay valid until the server stops. OpenSubtitles' sign-in tokens expire
        // after a time.
        val token = randomCode(40)
        tokens[token] = user.str("username")!!
        exchange.respondJson(
            200,
            jsonOf(
                "user" to account(user).apply { remove("downloads_count"); remove("remaining_downloads") },
                "base_url" to StandInServers.baseUrl.substringAfter("://"), "token" to token, "status" to 200,
            ),
        )
    }

    private fun account(user: JsonObject): JsonObject {
        val used = downloadsBy[user.str("username")] ?: 0
        return user.pick("allowed_downloads", "allowed_translations", "level", "user_id", "vip").merge(
            jsonOf("ext_installed" to false, "downloads_count" to used, "remaining_downloads" to user.int("allowed_downloads") - used),
        )
    }

    /** The subtitles matching every given filter, most downloaded first, [PER_PAGE] a page. */
    private fun search(q: Map<String, String>): JsonObject {
        val codes = q["languages"]?.split(',')?.map { it.trim().lowercase() }?.filter { it.isNotEmpty() }
        fun imdb(id: String?) = id?.removePrefix("tt")?.trimStart('0')
        fun matches(value: Any?, wanted: String?) = wanted == null || "$value" == wanted
        val found = subtitles.filter { s ->
            matches(s.tmdbId, q["tmdb_id"]) && matches(s.episode?.show?.int("id"), q["parent_tmdb_id"]) &&
                matches(imdb(s.movie?.str("imdb_id")), imdb(q["imdb_id"])) &&
                matches(imdb(s.episode?.show?.str("imdb_id")), imdb(q["parent_imdb_id"])) &&
                matches(s.episode?.season, q["season_number"]) && matches(s.episode?.number, q["episode_number"]) &&
                matches(if (s.movie != null) "movie" else "episode", q["type"]?.takeIf { it != "all" }) &&
                (codes == null || s.language.lowercase() in codes)
        }.sortedByDescending { it.downloads }
        val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        return jsonOf(
            "total_pages" to (found.size + PER_PAGE - 1) / PER_PAGE, "total_count" to found.size, "per_page" to PER_PAGE, "page" to page,
            "data" to found.drop((page - 1) * PER_PAGE).take(PER_PAGE).map(::subtitleJson),
        )
    }

    private fun release(s: Subtitle): String {
        val episode = s.episode
        return if (episode == null) "${Catalogue.title(s.movie!!)} ${Catalogue.year(s.movie)} 1080p WEB-DL x264".split(' ').joinToString(".")
        else "%s S%02dE%02d 1080p WEB h264".format(Catalogue.title(episode.show), episode.season, episode.number).split(' ').joinToString(".")
    }

    private fun subtitleJson(s: Subtitle): JsonObject {
        val episode = s.episode
        val feature = if (episode == null) {
            jsonOf(
                "feature_id" to s.tmdbId, "feature_type" to "Movie", "year" to Catalogue.year(s.movie!!), "title" to Catalogue.title(s.movie),
                "movie_name" to "${Catalogue.year(s.movie)} - ${Catalogue.title(s.movie)}",
                "imdb_id" to s.movie.str("imdb_id")?.removePrefix("tt")?.toInt(), "tmdb_id" to s.tmdbId,
            )
        } else {
            val show = episode.show
            jsonOf(
                "feature_id" to episode.id, "feature_type" to "Episode", "year" to episode.json.str("air_date")?.take(4)?.toInt(),
                "title" to episode.title, "movie_name" to "%s - S%02dE%02d - %s".format(Catalogue.title(show), episode.season, episode.number, episode.title),
                "imdb_id" to null, "tmdb_id" to episode.id, "season_number" to episode.season, "episode_number" to episode.number,
                "parent_imdb_id" to show.str("imdb_id")?.removePrefix("tt")?.toInt(), "parent_title" to Catalogue.title(show),
                "parent_tmdb_id" to show.int("id"), "parent_feature_id" to show.int("id"),
            )
        }
        return jsonOf(
            "id" to "${s.fileId}", "type" to "subtitle",
            "attributes" to jsonOf(
                "subtitle_id" to "${s.fileId}", "language" to s.language, "download_count" to s.downloads, "new_download_count" to s.downloads / 10,
                "hearing_impaired" to false, "hd" to true, "fps" to 23.976, "votes" to 0, "ratings" to 0.0, "from_trusted" to true,
                "foreign_parts_only" to false, "upload_date" to "${Catalogue.date(episode?.show ?: s.movie!!)}T12:00:00Z",
                "ai_translated" to false, "machine_translated" to false, "release" to release(s), "comments" to "",
                "uploader" to jsonOf("uploader_id" to 4242, "name" to "standin-subs", "rank" to "trusted"),
                "feature_details" to feature,
                "url" to "${StandInServers.baseUrl}/opensubtitles/${s.language}/subtitles/${s.fileId}",
                "related_links" to emptyList<String>(),
                "files" to listOf(jsonOf("file_id" to s.fileId, "cd_number" to 1, "file_name" to "${release(s)}.${s.language}.srt")),
            ),
        )
    }

    /** A download counts against the user's quota (or the anonymous one); its link serves the file. */
    private fun download(exchange: HttpExchange, body: JsonObject, user: JsonObject?) {
        val fileId = runCatching { body.get("file_id").asInt }.getOrNull()
        val subtitle = subtitles.find { it.fileId == fileId } ?: return refuse(exchange, 404, "Invalid file_id: ${body.get("file_id")}")
        val key = user?.str("username").orEmpty()
        val allowed = user?.int("allowed_downloads") ?: anonymousDownloads
        val used = downloadsBy[key] ?: 0
        val reset = Instant.now().truncatedTo(ChronoUnit.DAYS).plus(1, ChronoUnit.DAYS).toString()
        if (used >= allowed) {
            return exchange.respondJson(
                406,
                jsonOf(
                    "message" to "You have downloaded your allowed $allowed subtitles for 24h. Your quota will be renewed at $reset",
                    "requests" to used, "remaining" to 0, "reset_time_utc" to reset,
                ),
            )
        }
        // Counts are never reset in this stub, so a spent quota stays spent after the reset time
        // it reports. OpenSubtitles renews the quota each day.
        downloadsBy[key] = used + 1
        subtitle.downloads++
        val name = "${release(subtitle)}.${subtitle.language}.${if (body.str("sub_format") == "webvtt") "vtt" else "srt"}"
        exchange.respondJson(
            200,
            jsonOf(
                "link" to "${StandInServers.baseUrl}/opensubtitles/download/${subtitle.fileId}/${URLEncoder.encode(name, Charsets.UTF_8)}",
                "file_name" to name, "requests" to used + 1, "remaining" to allowed - used - 1,
                "message" to "Your quota will be renewed at $reset", "reset_time_utc" to reset,
            ),
        )
    }

    /** The subtitle file itself: WebVTT for a ".vtt" name, else SRT; three cues made from the title's texts. */
    private fun file(exchange: HttpExchange, parts: List<String>) {
        val subtitle = subtitles.find { "${it.fileId}" == parts.getOrNull(1) } ?: return refuse(exchange, 404, "Not found")
        val vtt = parts.last().endsWith(".vtt")
        val title = subtitle.episode?.let { "${Catalogue.title(it.show)}: ${it.title}" } ?: Catalogue.title(subtitle.movie!!)
        val language = languages.find { it.str("language_code") == subtitle.language }?.str("language_name")
        val lines = listOf(title, subtitle.item.str("overview").orEmpty(), "[$language subtitles]")
        val separator = if (vtt) "." else ","
        val cues = lines.mapIndexed { i, text ->
            "${i + 1}\n00:00:%02d%s000 --> 00:00:%02d%s500\n".format(1 + 4 * i, separator, 4 + 4 * i, separator) + "$text\n"
        }
        val text = (if (vtt) "WEBVTT\n\n" else "") + cues.joinToString("\n")
        exchange.respond(200, if (vtt) "text/vtt;charset=utf-8" else "application/x-subrip;charset=utf-8", text.toByteArray())
    }
}
