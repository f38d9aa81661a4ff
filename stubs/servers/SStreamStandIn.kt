// Stand-in for the app's own config/update API (the address NativeLib gives as "SStreamApi" and
// "CheckScraper"), which can't be reached here: used only by the tests and the start command. It answers
// from stubs/servers/data/sstream.json: the newest release and its APK, the ad config, the scraper switch.
package stubs.servers

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object SStreamStandIn : StandIn {
    override val prefix = "/sstream/"

    override fun properties(baseUrl: String) = mapOf(
        "nativelib.SStreamApi" to "$baseUrl/sstream/",
        "nativelib.CheckScraper" to "$baseUrl/sstream/scraper/",
    )

    private val data = readData("sstream.json")
    private val releases = data.list("releases")

    /** The APK file of each release, by file name: a small zip with a manifest naming the version. */
    private val apks: Map<String, ByteArray> = releases.associate { release ->
        val bytes = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry("AndroidManifest.xml").apply { time = 1_700_000_000_000L })
                // The APK is a zip holding only a plain-text AndroidManifest.xml, while a built
                // APK keeps its manifest as binary XML beside its code and signature, so only the
                // version written here can be read from it.
                zip.write(
                    ("<manifest package=\"cloud.talrolor.sstream\" versionCode=\"${release.str("versionCode")}\" " +
                        "versionName=\"${release.str("versionName")}\"/>").toByteArray(),
                )
                zip.closeEntry()
            }
        }.toByteArray()
        release.str("apk")!! to bytes
    }

    /** Whether the scrapers are on; starts from the data file (true when it says nothing). */
    @Volatile
    var scraperEnabled: Boolean = data.get("scraperEnabled")?.asBoolean ?: true

    override fun handle(exchange: HttpExchange, path: String) {
        val parts = path.trim('/').split('/')
        when {
            exchange.requestMethod != "GET" -> exchange.respond(405, "text/plain", "Method Not Allowed".toByteArray())
            path == "update" -> exchange.respondJson(200, newestRelease())
            path == "ads" ->
                exchange.respondJson(200, JsonArray().apply { data.list("ads").forEach { add(it.pick("name", "eCpm", "enabled")) } })
            parts.size == 2 && parts[0] == "apk" && parts[1] in apks ->
                exchange.respond(200, "application/vnd.android.package-archive", apks.getValue(parts[1]))
            parts.size == 2 && parts[0] == "scraper" && parts[1].toIntOrNull() != null ->
                exchange.respond(200, "text/plain", scraperEnabled.toString().toByteArray())
            else -> exchange.respond(404, "text/plain", "Not Found".toByteArray())
        }
    }

    private fun newestRelease(): JsonObject {
        val release = releases.maxBy { it.int("versionCode") }
        val apk = release.str("apk")!!
        return release.pick("versionCode", "versionName").merge(
            jsonOf(
                "url" to "${StandInServers.baseUrl}/sstream/apk/$apk",
                "size" to apks.getValue(apk).size.toLong(),
                "changelog" to release.str("changelog"),
            ),
        )
    }
}
