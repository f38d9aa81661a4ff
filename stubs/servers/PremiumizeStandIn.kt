// Stand-in for Premiumize (www.premiumize.me/api), which can't be reached here: used only by the tests and
// the start command. It answers the calls the app makes: the account of an API key (any non-blank key is a
// premium account, whose fair-use share grows with each direct download) and the direct download of a link
// or magnet, whose files are addresses on this server that serve made-up video files.
package stubs.servers

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.net.URLEncoder
import java.time.Instant

object PremiumizeStandIn : StandIn {
    override val prefix = "/premiumize/"

    override fun properties(baseUrl: String) = mapOf("premiumize.url" to "$baseUrl/premiumize/api/")

    private const val SAMPLE_SIZE = 4_194_304L

    /** The fair use spent by each API key, from 0 to 1. */
    private val limitUsed = mutableMapOf<String, Double>()

    /** Files of direct downloads by id: name and size. */
    private val files = mutableMapOf<String, Pair<String, Long>>()

    override fun handle(exchange: HttpExchange, path: String) {
        if (path.startsWith("dl/")) {
            val (name, size) = synchronized(this) { files[path.split('/')[1]] } ?: return exchange.respond(404, "text/plain", "Not Found".toByteArray())
            return exchange.respondVideo(size, videoType(name))
        }
        val params = if (exchange.requestMethod == "POST") exchange.form() + exchange.query() else exchange.query()
        val apiKey = params["apikey"]
        synchronized(this) {
            when {
                path != "api/account/info" && path != "api/transfer/directdl" -> exchange.respond(404, "text/plain", "Not Found".toByteArray())
                apiKey.isNullOrBlank() -> exchange.respondJson(401, jsonOf("status" to "error", "message" to "Not logged in."))
                path == "api/account/info" -> exchange.respondJson(
                    200,
                    jsonOf(
                        "status" to "success", "customer_id" to "${1_000_000 + (apiKey.hashCode() and 0xFFFFF)}",
                        "premium_until" to Instant.now().epochSecond + 60 * 86_400, "limit_used" to (limitUsed[apiKey] ?: 0.0),
                        "space_used" to 0.0,
                    ),
                )
                exchange.requestMethod != "POST" -> exchange.respond(405, "text/plain", "Method Not Allowed".toByteArray())
                else -> exchange.respondJson(200, directDownload(apiKey, params["src"]))
            }
        }
    }

    /** The files behind a link (one) or a magnet (the video and a sample), each at an address on this server. */
    private fun directDownload(apiKey: String, src: String?): JsonObject {
        val source = src?.trim().orEmpty()
        // Every well-formed magnet resolves in this stub. Premiumize's direct download only serves
        // content already in its cache, and reports an error otherwise.
        val magnet = source.startsWith("magnet:?") && source.contains("xt=urn:btih:")
        if (!magnet && !Regex("""^https?://\S+$""").matches(source)) return jsonOf("status" to "error", "message" to "Unsupported source.")
        // Each call adds a fixed 0.01 here, whatever the file's size, and it is never given back.
        // Premiumize's fair use follows the traffic of a rolling period.
        limitUsed[apiKey] = minOf(1.0, (limitUsed[apiKey] ?: 0.0) + 0.01)
        val name = videoFileName(source, "file-" + Integer.toHexString(source.hashCode()))
        val folder = name.substringBeforeLast('.')
        val content = listOfNotNull(
            file("$folder/$name", videoSize(source)),
            if (magnet) file("$folder/Sample/sample-$name", SAMPLE_SIZE) else null,
        )
        return jsonOf(
            "status" to "success", "location" to content[0].str("link"), "filename" to name, "filesize" to videoSize(source),
            "content" to content,
        )
    }

    private fun file(path: String, size: Long): JsonObject {
        val id = randomCode(16)
        val name = path.substringAfterLast('/')
        files[id] = name to size
        return jsonOf(
            "path" to path, "size" to size,
            "link" to "${StandInServers.baseUrl}/premiumize/dl/$id/${URLEncoder.encode(name, Charsets.UTF_8).replace("+", "%20")}",
            "stream_link" to null, "transcode_status" to "not_applicable",
        )
    }
}
