// Stand-in for AllDebrid (api.alldebrid.com), which can't be reached here: used only by the tests and the
// start command. It answers the v4 calls the app makes: the PIN sign-in (a PIN is entered at once, so its
// first check hands out an API key) and the account of an API key (any non-blank key is a premium account).
package stubs.servers

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.net.URLEncoder
import java.time.Instant

object AllDebridStandIn : StandIn {
    override val prefix = "/alldebrid/"

    override fun properties(baseUrl: String) = mapOf("alldebrid.url" to "$baseUrl/alldebrid/v4/")

    private const val LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

    /** PINs handed out: check code -> PIN. */
    private val pins = mutableMapOf<String, String>()

    override fun handle(exchange: HttpExchange, path: String) {
        val q = exchange.query()
        synchronized(this) {
            when {
                exchange.requestMethod != "GET" || !path.startsWith("v4/") -> exchange.respond(404, "text/plain", "Not Found".toByteArray())
                q["agent"].isNullOrBlank() -> error(exchange, "AUTH_MISSING_AGENT", "You must send a meaningful agent parameter")
                path == "v4/pin/get" -> pin(exchange)
                path == "v4/pin/check" -> checkPin(exchange, q)
                path != "v4/user" -> error(exchange, "404", "Endpoint doesn't exist")
                q["apikey"].isNullOrBlank() -> error(exchange, "AUTH_MISSING_APIKEY", "The auth apikey was not sent")
                else -> success(exchange, jsonOf("user" to user()))
            }
        }
    }

    private fun success(exchange: HttpExchange, data: JsonObject) = exchange.respondJson(200, jsonOf("status" to "success", "data" to data))

    private fun error(exchange: HttpExchange, code: String, message: String) =
        exchange.respondJson(200, jsonOf("status" to "error", "error" to jsonOf("code" to code, "message" to message)))

    private fun pin(exchange: HttpExchange) {
        val pin = randomCode(4, LETTERS)
        val check = randomCode(40)
        // PINs stay valid in this stub until their first good check, whatever expires_in says.
        // AllDebrid stops accepting a PIN once that time is up.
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
}
