// Stand-in for Real-Debrid (api.real-debrid.com), which can't be reached here: used only by the tests and
// the start command. It answers the calls the app makes: the OAuth device flow (approved at once) and the
// REST calls of the signed-in user: the account, the torrents and downloads lists, adding a magnet and
// selecting its files, and checking and unrestricting a link. Torrents and downloads live in memory, first
// filled from stubs/servers/data/realdebrid.json; an unrestricted link becomes a download whose address, on
// this server, serves a made-up video file.
package stubs.servers

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.net.URI
import java.net.URLEncoder

object RealDebridStandIn : StandIn {
    override val prefix = "/realdebrid/"

    override fun properties(baseUrl: String) = mapOf(
        "realdebrid.url" to "$baseUrl/realdebrid/rest/1.0/",
        "realdebrid.oauth.url" to "$baseUrl/realdebrid/oauth/v2/",
    )

    private const val DEVICE_GRANT = "http://oauth.net/grant_type/device/1.0"
    private const val ID_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    private val data = readData("realdebrid.json")

    /** The torrents, newest first; their "links" are hoster-link codes (see [linkUrl]). */
    private val torrents: MutableList<JsonObject> = data.list("torrents").toMutableList()

    /** The downloads (unrestricted links), newest first, without their "download" address. */
    private val downloads: MutableList<JsonObject> = data.list("downloads").map { download(it.str("link")!!, it.str("id")!!, it.str("generated")!!) }
        .toMutableList()

    /** Device codes handed out, each with the client credentials it got once asked for them. */
    private val devices = mutableMapOf<String, JsonObject?>()
    private val accessTokens = data.list("tokens").mapNotNull { it.str("access_token") }.toMutableSet()
    private val refreshTokens = data.list("tokens").mapNotNull { it.str("refresh_token") }.toMutableSet()

    override fun handle(exchange: HttpExchange, path: String) {
        if (path.startsWith("dl/")) {
            // The file is sent outside the lock: a player may read it for long.
            val file = synchronized(this) { downloads.find { it.str("id") == path.split('/')[1] } }
                ?: return error(exchange, 404, "unknown_ressource", 7)
            return exchange.respondVideo(file.get("filesize").asLong, file.str("mimeType")!!)
        }
        synchronized(this) { answer(exchange, path.trim('/')) }
    }

    private fun answer(exchange: HttpExchange, path: String) {
        val post = exchange.requestMethod == "POST"
        when {
            !post && path == "oauth/v2/device/code" -> deviceCode(exchange, exchange.query())
            !post && path == "oauth/v2/device/credentials" -> credentials(exchange, exchange.query())
            post && path == "oauth/v2/token" -> token(exchange, exchange.form())
            post && path == "rest/1.0/unrestrict/check" -> check(exchange, exchange.form())
            !path.startsWith("rest/1.0/") -> error(exchange, 404, "unknown_ressource", 7)
            exchange.bearer() !in accessTokens -> error(exchange, 401, "bad_token", 8)
            else -> rest(exchange, path.removePrefix("rest/1.0/"), post)
        }
    }

    private fun rest(exchange: HttpExchange, path: String, post: Boolean) {
        when {
            !post && path == "user" -> exchange.respondJson(200, data.getAsJsonObject("user"))
            !post && path == "torrents" -> {
                val q = exchange.query()
                // "active" lists the active torrents first (Real-Debrid's API as the app was written for it).
                val shown = if (q["filter"] == "active") torrents.sortedBy { it.str("status") in FINISHED } else torrents
                exchange.respondJson(200, page(exchange, shown.map(::torrentJson), q))
            }
            !post && path == "downloads" -> exchange.respondJson(200, page(exchange, downloads.map(::downloadJson), exchange.query()))
            post && path == "torrents/addMagnet" -> addMagnet(exchange, exchange.form()["magnet"])
            post && path.startsWith("torrents/selectFiles/") -> selectFiles(exchange, path.substringAfterLast('/'), exchange.form()["files"])
            post && path == "unrestrict/link" -> unrestrict(exchange, exchange.form()["link"])
            else -> error(exchange, 404, "unknown_ressource", 7)
        }
    }

    private val FINISHED = setOf("downloaded", "error", "virus", "dead", "magnet_error")

    private fun error(exchange: HttpExchange, status: Int, error: String, code: Int, details: String? = null) =
        exchange.respondJson(status, jsonOf("error" to error, "error_details" to details, "error_code" to code))

    /** A page of [items]: "limit" a page (100 unless given), from "page" (from 1) or else from "offset". */
    private fun page(exchange: HttpExchange, items: List<JsonObject>, q: Map<String, String>): JsonArray {
        val limit = q["limit"]?.toIntOrNull()?.coerceIn(1, 5000) ?: 100
        val start = q["page"]?.toIntOrNull()?.let { (it.coerceAtLeast(1) - 1) * limit } ?: q["offset"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        exchange.responseHeaders.set("X-Total-Count", "${items.size}")
        return JsonArray().apply { items.drop(start).take(limit).forEach(::add) }
    }

    // Sign-in: a device code is approved as soon as its credentials are asked for.

    private fun deviceCode(exchange: HttpExchange, q: Map<String, String>) {
        if (q["client_id"].isNullOrBlank()) return error(exchange, 400, "parameter_missing", 1, "{client_id} is missing")
        val code = randomCode(52, ID_LETTERS)
        val userCode = randomCode(8, "ABCDEFGHJKLMNPQRSTUVWXYZ")
        // Device codes never expire in this stub, whatever expires_in says. Real-Debrid stops
        // accepting a code once that time is up.
        devices[code] = null
        exchange.respondJson(
            200,
            jsonOf(
                "device_code" to code, "user_code" to userCode, "interval" to 1, "expires_in" to 600,
                "verification_url" to "${StandInServers.baseUrl}/realdebrid/device",
                "direct_verification_url" to "${StandInServers.baseUrl}/realdebrid/device?user_code=$userCode",
            ),
        )
    }

    private fun credentials(exchange: HttpExchange, q: Map<String, String>) {
        val code = q["code"]
        if (code == null || code !in devices) return error(exchange, 403, "permission_denied", 9)
        val credentials = devices[code] ?: jsonOf("client_id" to randomCode(13, ID_LETTERS), "client_secret" to randomCode(40))
        devices[code] = credentials
        exchange.respondJson(200, credentials)
    }

    /** The device grant: "code" is a device code whose credentials match, or a refresh token. */
    private fun token(exchange: HttpExchange, form: Map<String, String>) {
        val code = form["code"]
        val credentials = devices[code]
        val granted = when {
            form["grant_type"] != DEVICE_GRANT -> false
            credentials != null && credentials.str("client_id") == form["client_id"] && credentials.str("client_secret") == form["client_secret"] ->
                devices.remove(code!!) != null
            else -> code != null && refreshTokens.remove(code)
        }
        if (!granted) return exchange.respondJson(400, jsonOf("error" to "invalid_grant", "error_code" to 2))
        val access = randomCode(52, ID_LETTERS)
        val refresh = randomCode(52, ID_LETTERS)
        // Access tokens are kept here until the server stops, though expires_in says an hour.
        // Real-Debrid refuses a token after that time.
        accessTokens += access
        refreshTokens += refresh
        exchange.respondJson(200, jsonOf("access_token" to access, "expires_in" to 3600, "token_type" to "Bearer", "refresh_token" to refresh))
    }

    // Torrents.

    private val MAGNET = Regex("""^magnet:\?(?:.*&)?xt=urn:btih:([0-9a-fA-F]{40}|[A-Za-z2-7]{32})(?:&.*)?$""")

    private fun addMagnet(exchange: HttpExchange, magnet: String?) {
        if (magnet.isNullOrBlank()) return error(exchange, 400, "parameter_missing", 1, "{magnet} is missing")
        val hash = MAGNET.find(magnet.trim())?.groupValues?.get(1)?.lowercase() ?: return error(exchange, 400, "wrong_parameter", 2)
        val id = randomCode(13, ID_LETTERS)
        val name = magnet.substringAfter('?').split('&').find { it.startsWith("dn=") }
            ?.let { runCatching { java.net.URLDecoder.decode(it.substring(3), Charsets.UTF_8) }.getOrNull() }
        // A new torrent starts at waiting_files_selection in this stub. Real-Debrid first shows
        // magnet_conversion while it fetches the torrent's metadata.
        torrents.add(
            0,
            jsonOf(
                "id" to id, "filename" to (name ?: hash), "original_filename" to (name ?: hash), "hash" to hash, "bytes" to 0,
                "original_bytes" to 0, "host" to "real-debrid.com", "split" to 2000, "progress" to 0,
                "status" to "waiting_files_selection", "added" to now(), "links" to emptyList<String>(),
            ),
        )
        exchange.respondJson(201, jsonOf("id" to id, "uri" to "${StandInServers.baseUrl}/realdebrid/rest/1.0/torrents/info/$id"))
    }

    /** Starts the download of a torrent waiting for its files: it is "downloading" from then on. */
    private fun selectFiles(exchange: HttpExchange, id: String, files: String?) {
        val torrent = torrents.find { it.str("id") == id } ?: return error(exchange, 404, "unknown_ressource", 7)
        if (files.isNullOrBlank()) return error(exchange, 400, "parameter_missing", 1, "{files} is missing")
        if (files != "all" && !files.matches(Regex("""\d+(,\d+)*"""))) return error(exchange, 400, "wrong_parameter", 2)
        if (torrent.str("status") != "waiting_files_selection") return exchange.respond(202, "application/json", ByteArray(0))
        val size = videoSize(torrent.str("hash")!!)
        // The torrent then stays downloading at progress 0 with no links. Real-Debrid moves it on
        // to downloaded and lists its links.
        torrent.merge(jsonOf("status" to "downloading", "bytes" to size, "original_bytes" to size, "speed" to 5_242_880, "seeders" to 9))
        exchange.respond(204, "application/json", ByteArray(0))
    }

    private fun torrentJson(torrent: JsonObject): JsonObject =
        torrent.deepCopy().merge(jsonOf("links" to torrent.getAsJsonArray("links").map { linkUrl(it.asString) }))

    /** The address of a hoster link: a code of the data file becomes an address on this server. */
    private fun linkUrl(link: String) = if (link.contains("://")) link else "${StandInServers.baseUrl}/realdebrid/d/$link"

    // Links.

    /** The hoster-link code of an address on this server (see [linkUrl]); any other link is its own code. */
    private fun codeOf(link: String) = if (link.contains("://")) link.removePrefix("${StandInServers.baseUrl}/realdebrid/d/") else link

    /** A torrent's file behind [link] (one of its links), or the file the link names. */
    private fun fileOf(link: String): Pair<String, Long> {
        val torrent = torrents.find { torrent -> torrent.getAsJsonArray("links").any { it.asString == codeOf(link) } }
        return if (torrent != null) torrent.str("filename")!! to torrent.get("bytes").asLong
        else videoFileName(link, "file-" + Integer.toHexString(link.hashCode())) to videoSize(link)
    }

    private fun isLink(link: String?) = link != null && Regex("""^https?://\S+$""").matches(link.trim())

    private fun hostOf(link: String) = if (codeOf(link) != link || !link.contains("://")) "real-debrid.com" else URI(link).host ?: "unknown"

    private fun check(exchange: HttpExchange, form: Map<String, String>) {
        val link = form["link"] ?: return error(exchange, 400, "parameter_missing", 1, "{link} is missing")
        if (!isLink(link)) return error(exchange, 400, "wrong_parameter", 2)
        val (name, size) = fileOf(link)
        // supported is always 1 here for any well-formed link. Real-Debrid sets it by whether it
        // supports the link's hoster.
        exchange.respondJson(200, jsonOf("host" to hostOf(link), "link" to link, "filename" to name, "filesize" to size, "supported" to 1))
    }

    /** A link in, a download out: the same link keeps its download, which moves to the top of the list. */
    private fun unrestrict(exchange: HttpExchange, link: String?) {
        if (link.isNullOrBlank()) return error(exchange, 400, "parameter_missing", 1, "{link} is missing")
        // Any http or https address is unrestricted in this stub. Real-Debrid only unrestricts
        // links of the hosters it supports and answers others with an error.
        if (!isLink(link)) return error(exchange, 400, "wrong_parameter", 2)
        val download = downloads.find { codeOf(it.str("link")!!) == codeOf(link.trim()) } ?: download(link.trim(), randomCode(13, ID_LETTERS), now())
        downloads.remove(download)
        downloads.add(0, download)
        exchange.respondJson(200, downloadJson(download).apply { remove("generated") })
    }

    private fun download(link: String, id: String, generated: String): JsonObject {
        val (name, size) = fileOf(link)
        return jsonOf(
            "id" to id, "filename" to name, "mimeType" to videoType(name), "filesize" to size, "link" to link, "host" to hostOf(link),
            "chunks" to 32, "crc" to 1, "streamable" to 1, "generated" to generated,
        )
    }

    private fun downloadJson(download: JsonObject): JsonObject {
        val name = URLEncoder.encode(download.str("filename")!!, Charsets.UTF_8).replace("+", "%20")
        return download.deepCopy().merge(
            jsonOf(
                "link" to linkUrl(download.str("link")!!),
                "download" to "${StandInServers.baseUrl}/realdebrid/dl/${download.str("id")}/$name",
            ),
        )
    }
}
