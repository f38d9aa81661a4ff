// Stand-in for Torbox (api.torbox.app), which can't be reached here: used only by the tests and the start
// command. It answers the web-download calls the app makes: adding a link as a web download of the
// account whose API key is given (any non-blank key is an account) and asking for the address of one of
// that account's web downloads, an address on this server that serves a made-up video file.
package stubs.servers

import com.sun.net.httpserver.HttpExchange
import java.net.URLEncoder

object TorboxStandIn : StandIn {
    override val prefix = "/torbox/"

    override fun properties(baseUrl: String) = mapOf("torbox.url" to "$baseUrl/torbox/v1/api/")

    /** One web download of an account: its link and file. */
    private class WebDownload(val id: Long, val apiKey: String, val link: String, val name: String, val size: Long)

    private val webDownloads = mutableListOf<WebDownload>()
    private var lastId = 1000L

    override fun handle(exchange: HttpExchange, path: String) {
        if (path.startsWith("dl/")) {
            val file = synchronized(this) { webDownloads.find { "${it.id}" == path.split('/')[1] } }
                ?: return exchange.respond(404, "text/plain", "Not Found".toByteArray())
            return exchange.respondVideo(file.size, videoType(file.name))
        }
        val post = exchange.requestMethod == "POST"
        synchronized(this) {
            when {
                post && path == "v1/api/webdl/createwebdownload" -> create(exchange, exchange.bearer(), exchange.form()["link"])
                !post && path == "v1/api/webdl/requestdl" -> requestLink(exchange, exchange.query())
                else -> answer(exchange, 404, false, "ENDPOINT_NOT_FOUND", "This endpoint does not exist.", null)
            }
        }
    }

    private fun answer(exchange: HttpExchange, status: Int, success: Boolean, error: String?, detail: String, data: Any?) =
        exchange.respondJson(status, jsonOf("success" to success, "error" to error, "detail" to detail, "data" to data))

    private fun create(exchange: HttpExchange, apiKey: String?, link: String?) {
        if (apiKey == null) return answer(exchange, 403, false, "NO_AUTH", "No authentication found. Please send an API key.", null)
        if (link == null || !Regex("""^https?://\S+$""").matches(link.trim())) {
            return answer(exchange, 400, false, "INVALID_OPTION", "The link is not a valid web link.", null)
        }
        val known = webDownloads.find { it.apiKey == apiKey && it.link == link.trim() }
        val download = known ?: WebDownload(++lastId, apiKey, link.trim(), videoFileName(link, "web-$lastId"), videoSize(link)).also {
            webDownloads += it
        }
        answer(
            exchange, 200, true, null,
            if (known != null) "Found Cached Web Download. Using Cached Download." else "Web Download Added.",
            jsonOf("webdownload_id" to download.id, "hash" to randomCode(32), "auth_id" to randomCode(36), "name" to download.name),
        )
    }

    private fun requestLink(exchange: HttpExchange, q: Map<String, String>) {
        val apiKey = q["token"]
        if (apiKey.isNullOrBlank()) return answer(exchange, 403, false, "NO_AUTH", "No authentication found. Please send an API key.", null)
        val download = webDownloads.find { it.apiKey == apiKey && "${it.id}" == q["web_id"] }
            ?: return answer(exchange, 404, false, "DATABASE_ERROR", "There is no web download with this id.", null)
        val name = URLEncoder.encode(download.name, Charsets.UTF_8).replace("+", "%20")
        answer(exchange, 200, true, null, "Download link generated.", "${StandInServers.baseUrl}/torbox/dl/${download.id}/$name")
    }
}
