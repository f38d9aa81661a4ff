// Stand-in for TheTVDB (api.thetvdb.com, API v2), which can't be reached here: used only by the tests and
// the start command. It answers the two episode calls the app's code makes (an episode by its id, and a
// show's episodes by number) from the catalogue in stubs/servers/data/tmdb.json: a show's TVDB id is its
// tvdb_id there (90140x), an episode's is 9000000 plus its TMDB id.
package stubs.servers

import com.sun.net.httpserver.HttpExchange

/**
 * It matches one GET route per path, and a query keeps only the episodes that pass every filter
 * given. The absolute number is the episode's position in the show's list plus one, and results
 * come in pages of 100. No Authorization header is checked, unlike TheTVDB v2, which wants a token
 * from /login.
 */
object TvdbStandIn : StandIn {
    override val prefix = "/tvdb/"

    override fun properties(baseUrl: String) = mapOf("tvdb.url" to "$baseUrl/tvdb/")

    private const val PAGE_SIZE = 100

    override fun handle(exchange: HttpExchange, path: String) {
        val parts = path.trim('/').split('/')
        when {
            exchange.requestMethod != "GET" -> notFound(exchange, "Not found")
            parts.size == 2 && parts[0] == "episodes" -> {
                val episode = Catalogue.episodes.find { tvdbId(it).toString() == parts[1] }
                    ?: return notFound(exchange, "ID: ${parts[1]} not found")
                exchange.respondJson(200, jsonOf("data" to record(episode), "errors" to null))
            }
            parts.size == 4 && parts[0] == "series" && parts[2] == "episodes" && parts[3] == "query" -> {
                val show = Catalogue.shows.find { it.str("tvdb_id") == parts[1] } ?: return notFound(exchange, "ID: ${parts[1]} not found")
                val q = exchange.query()
                val all = Catalogue.episodesOf(show)
                val found = all.filter { episode ->
                    q["absoluteNumber"].let { it == null || it == "${all.indexOf(episode) + 1}" } &&
                        q["airedSeason"].let { it == null || it == "${episode.season}" } &&
                        q["airedEpisode"].let { it == null || it == "${episode.number}" } &&
                        q["firstAired"].let { it == null || it == episode.json.str("air_date") }
                }
                val page = q["page"]?.toIntOrNull() ?: 1
                val last = maxOf(1, (found.size + PAGE_SIZE - 1) / PAGE_SIZE)
                val records = found.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
                if (records.isEmpty()) return notFound(exchange, "No results for your query: $q")
                exchange.respondJson(
                    200,
                    jsonOf(
                        "links" to jsonOf("first" to 1, "last" to last, "next" to (page + 1).takeIf { it <= last }, "prev" to (page - 1).takeIf { it >= 1 }),
                        "data" to records.map { record(it).apply { addProperty("absoluteNumber", all.indexOf(it) + 1) } },
                    ),
                )
            }
            else -> notFound(exchange, "Not found")
        }
    }

    private fun notFound(exchange: HttpExchange, message: String) = exchange.respondJson(404, jsonOf("Error" to message))

    private fun tvdbId(episode: Catalogue.Episode) = 9_000_000 + episode.id

    /** An episode record as TheTVDB v2 writes it. */
    private fun record(episode: Catalogue.Episode) = jsonOf(
        "id" to tvdbId(episode), "airedSeason" to episode.season, "airedEpisodeNumber" to episode.number,
        "episodeName" to episode.title, "firstAired" to episode.json.str("air_date"), "overview" to episode.json.str("overview"),
        "seriesId" to episode.show.int("tvdb_id"), "siteRating" to episode.json.num("vote_average"),
        "siteRatingCount" to episode.json.int("vote_count"), "language" to jsonOf("episodeName" to "en", "overview" to "en"),
    )
}
