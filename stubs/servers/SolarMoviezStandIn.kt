// Stand-in for the streaming site the app's SolarMoviez scraper reads (episodes only), which can't be
// reached here: used only by the tests and the start command. Its pages are made from the shows of
// stubs/servers/data/tmdb.json, in the shapes the scraper parses: the search answer, a show's page with
// its episode links, an episode's page with its servers, whose window.open(...) argument the provider
// script ([script], served by GitHubStandIn) turns into a video address on this server. Each episode has
// three servers: the second is the first again, the third plays a .mkv file that, for the shows in
// [SolarMoviezStandIn.smallFiles], is too small to be an episode.
package stubs.servers

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange

object SolarMoviezStandIn : StandIn {
    override val prefix = "/solarmoviez/"

    override fun properties(baseUrl: String) = mapOf("nativelib.SolarMoviez" to "$baseUrl/solarmoviez")

    /** Shows (TMDB ids) whose .mkv mirror is a 2 MB file; the others' is 30 MB. */
    val smallFiles = setOf(1403)

    /** The provider script: solar(code) gives the video address that [code] (the file name reversed) stands for. */
    fun script(): String = """
        |// SolarMoviez player links
        |var SOLAR_STREAMS = "${StandInServers.baseUrl}/solarmoviez/stream/";
        |function solar(code) {
        |    return SOLAR_STREAMS + code.split("").reverse().join("");
        |}
        |""".trimMargin()

    override fun handle(exchange: HttpExchange, path: String) {
        val parts = path.trim('/').split('/')
        val post = exchange.requestMethod == "POST"
        val page: String? = when {
            post && path == "ajax/search.php" -> return exchange.respondJson(200, search(exchange.form()))
            exchange.requestMethod !in listOf("GET", "HEAD") -> null
            parts.size == 3 && parts[0] == "tv" -> Catalogue.show(parts[2].toIntOrNull())?.let(::showPage)
            parts.size == 4 && parts[0] == "episode" && parts[3] == "watch" -> Catalogue.episode(parts[2].toIntOrNull())?.let(::episodePage)
            parts.size == 2 && parts[0] == "stream" -> return stream(exchange, parts[1])
            else -> null
        }
        if (page == null) return exchange.respond(404, "text/html;charset=utf-8", "<html><body><h1>Page not found</h1></body></html>".toByteArray())
        exchange.respond(200, "text/html;charset=utf-8", page.toByteArray())
    }

    private fun esc(text: String?) = text.orEmpty().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun permalink(show: JsonObject) = "${StandInServers.baseUrl}/solarmoviez/tv/${Catalogue.slug(Catalogue.title(show))}/${show.int("id")}"

    /** The shows whose name has every word of q, most popular first, at most "limit" of them. */
    private fun search(form: Map<String, String>): JsonArray {
        val words = Catalogue.slug(form["q"].orEmpty()).split('-').filter { it.isNotEmpty() }
        val found = Catalogue.shows
            .filter { show -> words.isNotEmpty() && Catalogue.slug(Catalogue.title(show)).split('-').containsAll(words) }
            .sortedByDescending { it.num("popularity") }
            .take(form["limit"]?.toIntOrNull() ?: 8)
        return JsonArray().apply {
            found.forEach { show ->
                add(
                    jsonOf(
                        "id" to show.int("id"), "title" to Catalogue.title(show), "year" to Catalogue.year(show), "type" to "tv",
                        "permalink" to permalink(show), "image" to "${StandInServers.baseUrl}/tmdb/image/t/p/w185${show.str("poster_path")}",
                    ),
                )
            }
        }
    }

    /** A show's page: one episode link a line, ".../<show>-sSSeEE/<episode id>/watch". */
    private fun showPage(show: JsonObject): String {
        val seasons = Catalogue.episodesOf(show).groupBy { it.season }.entries.joinToString("\n") { (season, episodes) ->
            "<h3 class=\"season\">Season $season</h3>\n<ul class=\"episodes\">\n" + episodes.joinToString("\n") { episode ->
                val slug = "%s-s%02de%02d".format(Catalogue.slug(Catalogue.title(show)), episode.season, episode.number)
                "<li><a href=\"${StandInServers.baseUrl}/solarmoviez/episode/$slug/${episode.id}/watch\" title=\"${esc(episode.title)}\">" +
                    "Episode ${episode.number}: ${esc(episode.title)}</a></li>"
            } + "\n</ul>"
        }
        return "<!DOCTYPE html>\n<html><head><title>Watch ${esc(Catalogue.title(show))} (${Catalogue.year(show)}) - SolarMovieZ</title></head>\n" +
            "<body>\n<h1 class=\"title\">${esc(Catalogue.title(show))}</h1>\n<div class=\"desc\">${esc(show.str("overview"))}</div>\n" +
            "<div id=\"seasons\">\n$seasons\n</div>\n</body></html>\n"
    }

    /** An episode's page: its servers, each opening solar('<file name reversed>'). */
    private fun episodePage(episode: Catalogue.Episode): String {
        val files = listOf("Vidsolar" to "e${episode.id}-1.mp4", "Vidsolar Mirror" to "e${episode.id}-1.mp4", "Solarstream" to "e${episode.id}-3.mkv")
        val links = files.withIndex().joinToString("\n") { (index, server) ->
            "<a href=\"javascript:void(0)\" class=\"server-item\" onclick=\"window.open(solar('${server.second.reversed()}'), '_blank'); " +
                "return false;\">Server ${index + 1}: ${server.first}</a>"
        }
        val name = "%s S%02dE%02d - %s".format(Catalogue.title(episode.show), episode.season, episode.number, episode.title)
        return "<!DOCTYPE html>\n<html><head><title>${esc(name)} - SolarMovieZ</title></head>\n<body>\n<h1>${esc(name)}</h1>\n" +
            "<div id=\"listlink\">\n$links\n</div>\n</body></html>\n"
    }

    private fun stream(exchange: HttpExchange, name: String) {
        val match = Regex("""e(\d+)-(1\.mp4|3\.mkv)""").matchEntire(name)
        val episode = Catalogue.episode(match?.groupValues?.get(1)?.toIntOrNull()) ?: return exchange.respond(404, "text/plain", "Not Found".toByteArray())
        // Both .mkv sizes go through respondVideo, so their body starts with an MP4 ftyp box
        // followed by zeros rather than the EBML header that every Matroska file begins with. Only
        // sizes and headers can be tested here; nothing can be decoded as video.
        when {
            name.endsWith(".mp4") -> exchange.respondVideo(videoSize(name), "video/mp4")
            episode.show.int("id") in smallFiles -> exchange.respondVideo(2_097_152L, "application/octet-stream")
            else -> exchange.respondVideo(31_457_280L, "application/octet-stream")
        }
    }
}
