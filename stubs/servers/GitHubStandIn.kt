// Stand-in for the GitHub-hosted files the app reads (the native library's "GITHUB" address), which can't
// be reached here: used only by the tests and the start command. It serves the one file the app fetches
// there, the SolarMoviez provider script (provider/SolarMoviez.txt), written by SolarMoviezStandIn.
package stubs.servers

import com.sun.net.httpserver.HttpExchange

object GitHubStandIn : StandIn {
    override val prefix = "/github/"

    override fun properties(baseUrl: String) = mapOf("nativelib.GITHUB" to "$baseUrl/github/")

    override fun handle(exchange: HttpExchange, path: String) {
        // HEAD gets 404 in this stub, where GitHub answers it like GET.
        if (exchange.requestMethod == "GET" && path == "provider/SolarMoviez.txt") {
            exchange.respond(200, "text/plain;charset=utf-8", SolarMoviezStandIn.script().toByteArray())
        } else {
            exchange.respond(404, "text/plain", "404: Not Found".toByteArray())
        }
    }
}
