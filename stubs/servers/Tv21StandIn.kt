// Stand-in for the streaming site the app's FlixtorStreamProvider scrapes (its "TV21" address), which can't
// be reached here: used only by the tests and the start command. Its pages are made from the titles of
// stubs/servers/data/tmdb.json, in the shapes the scraper parses: search results, a title's page, its
// servers (for a show: seasons, then episodes, then servers), each server's source link, the player page
// at that link and the video files it names. Each title has three servers: the second gives the same link
// as the first, and the third plays a .mkv file that, for the titles in [Tv21StandIn.smallFiles], is too
// small to be a film.
package stubs.servers

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange

/**
 * Each request is routed by splitting its path on slashes and reading the number after the last
 * hyphen as the id. Ids are built so they can be split back apart with arithmetic. A season's id
 * is the show's id times ten plus the season number, so show 1403 season 2 becomes 14032. A
 * server's id is the title's id followed by the server's number, so movie 601's third server is
 * 6013. The sources and episodes routes recover both parts with /10 and %10. Unknown titles,
 * unknown servers and other methods all end in the 404 page.
 */
object Tv21StandIn : StandIn {
    override val prefix = "/tv21/"

    override fun properties(baseUrl: String) = mapOf("nativelib.TV21" to "$baseUrl/tv21")

    private val servers = listOf("UpCloud", "MegaCloud", "Vidcloud")

    /** Movies and shows (TMDB ids) whose .mkv mirror is a 2 MB file; the others' is 30 MB. */
    val smallFiles = setOf(603, 1403)

    override fun handle(exchange: HttpExchange, path: String) {
        val parts = path.trim('/').split('/')
        val id = parts.last().substringAfterLast('-').toIntOrNull()
        val ajax = exchange.requestHeaders.getFirst("X-Requested-With") == "XMLHttpRequest"
        val page: String? = when {
            exchange.requestMethod !in listOf("GET", "HEAD") -> null
            parts.size == 2 && parts[0] == "search" -> search(parts[1])
            parts.size == 2 && parts[0] == "movie" -> Catalogue.movie(id)?.let { titlePage(it, 1) }
            parts.size == 2 && parts[0] == "tv" -> Catalogue.show(id)?.let { titlePage(it, 2) }
            path.startsWith("ajax/movie/episodes/") -> Catalogue.movie(id)?.let { serverList("m$id", "data-linkid") }
            path.startsWith("ajax/v2/tv/seasons/") -> Catalogue.show(id)?.let(::seasons)
            path.startsWith("ajax/v2/season/episodes/") && id != null -> Catalogue.show(id / 10)?.let { episodes(it, id % 10) }
            path.startsWith("ajax/v2/episode/servers/") -> Catalogue.episode(id)?.let { serverList("e$id", "data-id") }
            path.startsWith("ajax/sources/") && ajax -> id?.let { sources(it) }
            parts.size == 2 && parts[0] == "embed" -> player(parts[1])
            parts.size == 2 && parts[0] == "media" -> return media(exchange, parts[1])
            else -> null
        }
        if (page == null) return exchange.respond(404, "text/html;charset=utf-8", "<html><body><h1>404 Not Found</h1></body></html>".toByteArray())
        val type = if (path.startsWith("ajax/sources/")) "application/json" else "text/html;charset=utf-8"
        exchange.respond(200, type, page.toByteArray())
    }

    private fun esc(text: String?) = text.orEmpty().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun html(title: String, body: String) =
        "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>${esc(title)} - TV21</title></head>\n<body>\n$body\n</body></html>\n"

    private fun href(item: JsonObject) =
        (if (item.has("title")) "/movie/watch-" else "/tv/watch-") + Catalogue.slug(Catalogue.title(item)) + "-" + item.int("id")

    /** The movies and shows whose title has every word of [slug], most popular first. */
    private fun search(slug: String): String {
        val words = slug.lowercase().split('-').filter { it.isNotEmpty() }
        val found = (Catalogue.movies + Catalogue.shows)
            .filter { item -> words.isNotEmpty() && Catalogue.slug(Catalogue.title(item)).split('-').containsAll(words) }
            .sortedByDescending { it.num("popularity") }
        val items = found.joinToString("\n") { item ->
            val title = esc(Catalogue.title(item))
            val info = if (item.has("title")) {
                "<span class=\"fdi-item\">${Catalogue.year(item)}</span><span class=\"dot\"></span>" +
                    "<span class=\"fdi-item fdi-duration\">${item.int("runtime")}m</span><span class=\"float-right fdi-type\">Movie</span>"
            } else {
                val episodes = Catalogue.episodesOf(item)
                "<span class=\"fdi-item\">SS ${episodes.maxOf { it.season }}</span><span class=\"dot\"></span>" +
                    "<span class=\"fdi-item\">EPS ${episodes.size}</span><span class=\"float-right fdi-type\">TV</span>"
            }
            """
            |<div class="flw-item">
            |  <div class="film-poster"><img class="film-poster-img lazyload" data-src="${StandInServers.baseUrl}/tmdb/image/t/p/w185${item.str("poster_path")}" alt="$title">
            |    <a href="${href(item)}" class="film-poster-ahref flw-item-tip" title="$title"><i class="fa fa-play"></i></a></div>
            |  <div class="film-detail film-detail-fix">
            |    <h2 class="film-name"><a href="${href(item)}" title="$title">$title</a></h2>
            |    <div class="fd-infor">$info</div>
            |  </div>
            |  <div class="clearfix"></div>
            |</div>
            """.trimMargin()
        }
        return html("Search results for \"${words.joinToString(" ")}\"", "<div class=\"film_list-wrap\">\n$items\n</div>")
    }

    /** A movie's (type 1) or show's (type 2) page; its data-id is the one the ajax calls take. */
    private fun titlePage(item: JsonObject, type: Int) = html(
        "Watch ${Catalogue.title(item)} Online Free",
        """
        |<div class="detail_page detail_page-style">
        |  <div class="detail_page-watch" data-id="${item.int("id")}" data-type="$type">
        |    <div class="detail_page-infor">
        |      <h2 class="heading-name"><a href="${href(item)}">${esc(Catalogue.title(item))}</a></h2>
        |      <div class="description">${esc(item.str("overview"))}</div>
        |      <div class="row-line"><span class="type"><strong>Released: </strong></span> ${Catalogue.date(item)}</div>
        |      <div class="row-line"><span class="type"><strong>Genre: </strong></span> ${esc(Catalogue.genreNames(item).joinToString(", "))}</div>
        |    </div>
        |  </div>
        |</div>
        """.trimMargin(),
    )

    /** The servers of a movie ("m601") or episode ("e140111"); a server's id is the title's id and its number. */
    private fun serverList(key: String, idAttribute: String): String {
        val items = servers.withIndex().joinToString("\n") { (index, name) ->
            val id = "${key.drop(1)}${index + 1}"
            "<li class=\"nav-item\"><a $idAttribute=\"$id\" id=\"watch-$id\" class=\"nav-link btn btn-sm btn-secondary link-item\" " +
                "title=\"Server $name\"><i class=\"fas fa-play mr-2\"></i><span>$name</span></a></li>"
        }
        return "<div class=\"detail_page-servers\"><div class=\"dp-s-line\"><ul class=\"nav\">\n$items\n</ul></div></div>"
    }

    private fun seasons(show: JsonObject): String {
        val items = Catalogue.episodesOf(show).map { it.season }.distinct().joinToString("\n") {
            "<a data-id=\"${show.int("id") * 10 + it}\" class=\"dropdown-item ss-item\" href=\"javascript:;\">Season $it</a>"
        }
        return "<div class=\"dropdown-menu dropdown-menu-model\" aria-labelledby=\"ss-episodes\">\n$items\n</div>"
    }

    private fun episodes(show: JsonObject, season: Int): String? {
        val episodes = Catalogue.episodesOf(show).filter { it.season == season }.ifEmpty { return null }
        val items = episodes.joinToString("\n") { episode ->
            val title = esc("Eps ${episode.number}: ${episode.title}")
            "<div class=\"swiper-slide\"><div class=\"flw-item film_single-item episode-item eps-item\" id=\"episode-${episode.id}\" " +
                "data-id=\"${episode.id}\"><div class=\"film-poster\"><a class=\"film-poster-ahref\" href=\"javascript:;\" title=\"$title\">" +
                "<i class=\"fa fa-play\"></i></a></div><div class=\"film-detail\"><h3 class=\"film-name text-truncate\">" +
                "<a href=\"javascript:;\" title=\"$title\">Episode ${episode.number}: ${esc(episode.title)}</a></h3></div></div></div>"
        }
        return "<div class=\"swiper-container\"><div class=\"swiper-wrapper\">\n$items\n</div></div>"
    }

    /** A server's source: the player link; the second server's is the first one's. */
    private fun sources(id: Int): String? {
        val server = id % 10
        val owner = id / 10
        val key = (if (Catalogue.movie(owner) != null) "m" else "e") + owner
        if (server !in 1..servers.size || titleOf(key) == null) return null
        val link = "${StandInServers.baseUrl}/tv21/embed/$key-${if (server == 2) 1 else server}"
        return """{"type":"iframe","link":"$link","sources":[],"tracks":[],"title":""}"""
    }

    /** The TMDB id of the movie or show of a key "m601" or "e140111", or null when there is none. */
    private fun titleOf(key: String): Int? {
        val id = key.drop(1).toIntOrNull()
        return if (key.startsWith("m")) Catalogue.movie(id)?.int("id") else Catalogue.episode(id)?.show?.int("id")
    }

    /** The player page of a server ("m601-1"): its video address is written as players do, "\/" for "/". */
    private fun player(name: String): String? {
        val key = name.substringBefore('-')
        val file = when (name.substringAfter('-')) {
            "1" -> "$key-1080.mp4"
            "3" -> "$key-720.mkv"
            else -> return null
        }
        titleOf(key) ?: return null
        val url = "${StandInServers.baseUrl}/tv21/media/$file".replace("/", "\\/")
        return html(
            "Player",
            "<div id=\"player\"></div>\n<script>var playerConfig = {\"sources\":[{\"file\":\"$url\",\"label\":\"HD\"}],\"tracks\":[]};</script>",
        )
    }

    private fun media(exchange: HttpExchange, name: String) {
        val match = Regex("""([me]\d+)-(1080\.mp4|720\.mkv)""").matchEntire(name)
        val title = match?.let { titleOf(it.groupValues[1]) } ?: return exchange.respond(404, "text/plain", "Not Found".toByteArray())
        when {
            name.endsWith(".mp4") -> exchange.respondVideo(videoSize(name), "video/mp4")
            title in smallFiles -> exchange.respondVideo(2_097_152L, "application/octet-stream")
            else -> exchange.respondVideo(31_457_280L, "application/octet-stream")
        }
    }
}
