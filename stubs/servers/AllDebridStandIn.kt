// Stand-in for AllDebrid (api.alldebrid.com), which can't be reached here: used only by the tests and the
// start command. It answers the v4 calls the app makes: the PIN sign-in (a PIN is entered at once, so its
// first check hands out an API key), the account of an API key (any non-blank key is a premium account),
// and unlocking a link into an address on this server that serves a made-up video file.
package stubs.servers

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.net.URI
import java.net.URLEncoder
import java.time.Instant

object AllDebridStandIn : StandIn {
    override val prefix = "/alldebrid/"

    override fun properties(baseUrl: String) = mapOf("alldebrid.url" to "$baseUrl/alldebrid/v4/")

    private const val LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

    /** PINs handed out: check code -> PIN. */
    private val pins = mutableMapOf<String, String>()

    /** Unlocked links by id: the file's name and size. */
    private val files = mutableMapOf<String, Pair<String, Long>>()

    override fun handle(exchange: HttpExchange, path: String) {
        if (path.startsWith("dl/")) {
            val (name, size) = synchronized(this) { files[path.split('/')[1]] } ?: return exchange.respond(404, "text/plain", "Not Found".toByteArray())
            return exchange.respondVideo(size, videoType(name))
        }
        val q = exchange.query()
        synchronized(this) {
            when {
                exchange.requestMethod != "GET" || !path.startsWith("v4/") -> exchange.respond(404, "text/plain", "Not Found".toByteArray())
                q["agent"].isNullOrBlank() -> error(exchange, "AUTH_MISSING_AGENT", "You must send a meaningful agent parameter")
                path == "v4/pin/get" -> pin(exchange)
                path == "v4/pin/check" -> checkPin(exchange, q)
                path !in listOf("v4/user", "v4/link/unlock") -> error(exchange, "404", "Endpoint doesn't exist")
                q["apikey"].isNullOrBlank() -> error(exchange, "AUTH_MISSING_APIKEY", "The auth apikey was not sent")
                path == "v4/user" -> success(exchange, jsonOf("user" to user()))
                else -> unlock(exchange, q["link"])
            }
        }
    }

    private fun success(exchange: HttpExchange, data: JsonObject) = exchange.respondJson(200, jsonOf("status" to "success", "data" to data))

    private fun error(exchange: HttpExchange, code: String, message: String) =
        exchange.respondJson(200, jsonOf("status" to "error", "error" to jsonOf("code" to code, "message" to message)))

    private fun pin(exchange: HttpExchange) {
        val pin = randomCode(4, LETTERS)
        val check = randomCode(40)
        pins[check] = pin
        val base = "${StandInServers.baseUrl}/alldebrid"
        success(
            exchange,
            jsonOf(
                "pin" to pin, "check" to check, "expires_in" to 600, "user_url" to "$base/pin/?pin=$pin", "base_url" to "$base/pin/",
                "check_url" to "$base/v4/pin/check?agent=${URLEncoder.encode(exchange.query()["agent"], Charsets.UTF_8)}&check=$check&pin=$pin",
            ),
        )
    }

    private fun checkPin(exchange: HttpExchange, q: Map<String, String>) {
        val check = q["check"]
        if (check == null || pins[check] != q["pin"]) return error(exchange, "PIN_INVALID", "The pin is invalid")
        pins.remove(check)
        success(exchange, jsonOf("activated" to true, "apikey" to randomCode(20, LETTERS), "expires_in" to 590))
    }

    private fun user() = jsonOf(
        "username" to "standin", "email" to "standin@example.invalid", "isPremium" to true, "isSubscribed" to false, "isTrial" to false,
        "premiumUntil" to Instant.now().epochSecond + 90 * 86_400, "lang" to "en", "preferedDomain" to "com", "fidelityPoints" to 120,
        "limitedHostersQuotas" to emptyMap<String, Int>(), "notifications" to emptyList<String>(),
    )

    private fun unlock(exchange: HttpExchange, link: String?) {
        if (link.isNullOrBlank()) return error(exchange, "LINK_IS_MISSING", "No link was sent")
        val host = runCatching { URI(link.trim()).takeIf { it.scheme in listOf("http", "https") }?.host }.getOrNull()
            ?: return error(exchange, "LINK_HOST_NOT_SUPPORTED", "This host or link is not supported")
        val id = randomCode(12)
        val name = videoFileName(link, "file-$id")
        val size = videoSize(link)
        files[id] = name to size
        success(
            exchange,
            jsonOf(
                "link" to "${StandInServers.baseUrl}/alldebrid/dl/$id/${URLEncoder.encode(name, Charsets.UTF_8).replace("+", "%20")}",
                "host" to host.substringBeforeLast('.').substringAfterLast('.'), "filename" to name, "streaming" to emptyList<String>(),
                "paws" to false, "filesize" to size, "id" to id, "hostDomain" to host,
            ),
        )
    }
}
