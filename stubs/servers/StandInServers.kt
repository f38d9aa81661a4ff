// Stand-in servers for the outside services that can't be reached here (TMDB, the app's own API, Trakt,
// Real-Debrid, ...). Used only by the tests and the start command; the app never ships
// them. One HTTP server on 127.0.0.1 serves every stand-in under its own path prefix.
package stubs.servers

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/** One stand-in service: a path prefix on the shared server, the settings that point the app at it, and its answers. */
interface StandIn {
    /** Path prefix such as "/tmdb/"; it starts and ends with "/". */
    val prefix: String

    /** System properties to set once the server runs, given its base URL ("http://127.0.0.1:<port>"). */
    fun properties(baseUrl: String): Map<String, String>

    /** Answers one request; path is the decoded request path after the prefix. */
    fun handle(exchange: HttpExchange, path: String)
}

object StandInServers {
    /** Every stand-in on the server: adding a service is adding its object here. */
    private val standIns: List<StandIn> = listOf(
        TmdbStandIn, SStreamStandIn, TraktStandIn, RealDebridStandIn, AllDebridStandIn, PremiumizeStandIn,
        OpenSubtitlesStandIn, Tv21StandIn, SolarMoviezStandIn, GitHubStandIn, TvdbStandIn,
    )

    private val url: String by lazy { launch() }

    /** "http://127.0.0.1:<port>"; reading it starts the server. */
    val baseUrl: String get() = url

    /** Starts the server once (later calls return at once) and sets every stand-in's system properties. */
    fun start(): StandInServers = apply { url }

    private fun launch(): String {
        // The system picks a free port at each start, so the addresses written into the system
        // properties change from run to run, unlike the fixed hosts of the services these stand in
        // for.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.executor = Executors.newCachedThreadPool { task -> Thread(task, "stand-in-server").apply { isDaemon = true } }
        standIns.forEach { standIn -> server.createContext(standIn.prefix) { exchange -> serve(standIn, exchange) } }
        // The server's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread { server.start() }.apply { isDaemon = true; start(); join() }
        val base = "http://127.0.0.1:${server.address.port}"
        standIns.forEach { standIn -> standIn.properties(base).forEach { (key, value) -> System.setProperty(key, value) } }
        return base
    }

    private fun serve(standIn: StandIn, exchange: HttpExchange) {
        try {
            standIn.handle(exchange, exchange.requestURI.path.removePrefix(standIn.prefix))
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { exchange.respond(500, "text/plain", e.toString().toByteArray()) }
        } finally {
            exchange.close()
        }
    }
}

private val gson = GsonBuilder().disableHtmlEscaping().create()

/** The query parameters, decoded; a repeated name keeps its last value. */
fun HttpExchange.query(): Map<String, String> = pairs(requestURI.rawQuery.orEmpty())

/** The fields of an url-encoded form body, decoded; a repeated name keeps its last value. */
fun HttpExchange.form(): Map<String, String> = pairs(bodyText())

/** The request body as a JSON object (an empty one when the body is not an object). */
fun HttpExchange.jsonBody(): JsonObject =
    runCatching { JsonParser.parseString(bodyText()).asJsonObject }.getOrNull() ?: JsonObject()

/** The token of an "Authorization: Bearer <token>" header, or null. */
fun HttpExchange.bearer(): String? = requestHeaders.getFirst("Authorization")
    ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()?.ifEmpty { null }

private fun HttpExchange.bodyText(): String = requestBody.readBytes().toString(Charsets.UTF_8)

private fun pairs(text: String): Map<String, String> =
    text.split('&').filter { it.isNotEmpty() }.associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }

private fun decode(text: String): String = URLDecoder.decode(text, Charsets.UTF_8)

/** Sends the whole answer with its Content-Length (to a HEAD request, the headers alone). */
fun HttpExchange.respond(status: Int, contentType: String, body: ByteArray) {
    responseHeaders.set("Content-Type", contentType)
    if (requestMethod == "HEAD") return sendResponseHeaders(status, -1)
    sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
    responseBody.write(body)
}

fun HttpExchange.respondJson(status: Int, body: JsonElement) =
    respond(status, "application/json;charset=utf-8", gson.toJson(body).toByteArray())

/** Reads a data file of stubs/servers/data (the folder can be moved with -Dstubs.servers.data=<dir>). */
fun readData(name: String): JsonObject {
    val file = File(System.getProperty("stubs.servers.data", "stubs/servers/data"), name)
    return JsonParser.parseString(file.readText()).asJsonObject
}

/** A JSON object of the pairs; values go through Gson, null values are left out when written. */
fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject =
    JsonObject().apply { pairs.forEach { (key, value) -> add(key, gson.toJsonTree(value)) } }

/** A copy of the named members that this object has. */
fun JsonObject.pick(vararg keys: String): JsonObject =
    JsonObject().also { copy -> keys.forEach { key -> get(key)?.let { copy.add(key, it.deepCopy()) } } }

/** Adds (or replaces) the members of other; returns this object. */
fun JsonObject.merge(other: JsonObject): JsonObject = apply { other.entrySet().forEach { (key, value) -> add(key, value) } }

fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

fun JsonObject.int(key: String): Int = get(key).asInt

fun JsonObject.num(key: String): Double = get(key)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0

/** The objects of an array member (the same instances), or none. */
fun JsonObject.list(key: String): List<JsonObject> = getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty()

/** A random string of [length] characters of [alphabet], for tokens, codes and ids. */
fun randomCode(length: Int, alphabet: String = "0123456789abcdef"): String =
    String(CharArray(length) { alphabet[random.nextInt(alphabet.length)] })

private val random = java.security.SecureRandom()

/** "2024-05-01T12:00:00.000Z": the current time as the services write it. */
fun now(): String = java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString()

/** The MIME type of a video file name by its extension; application/octet-stream when it isn't one. */
fun videoType(name: String): String = when (name.substringAfterLast('.', "").lowercase()) {
    "mp4", "m4v" -> "video/mp4"
    "mkv" -> "video/x-matroska"
    "webm" -> "video/webm"
    "avi" -> "video/x-msvideo"
    else -> "application/octet-stream"
}

/**
 * The video file a hoster link or magnet stands for, as a debrid service names it: the link's last path
 * segment (or a magnet's dn=) when it is a video file name, else [fallback] + ".mp4".
 */
fun videoFileName(link: String, fallback: String): String {
    val name = if (link.startsWith("magnet:")) {
        link.substringAfter('?').split('&').find { it.startsWith("dn=") }?.let { runCatching { decode(it.substring(3)) }.getOrNull() }.orEmpty()
    } else {
        link.substringBefore('?').substringBefore('#').trimEnd('/').substringAfterLast('/').let { runCatching { decode(it) }.getOrDefault(it) }
    }
    return if (videoType(name).startsWith("video/")) name else "$fallback.mp4"
}

/** A made-up size (23 to 40 MB) for the file behind a link, the same each time for the same link. */
fun videoSize(link: String): Long = 23_068_672L + (link.hashCode().toLong() and 0xFFFFFF)

/**
 * Answers with a made-up video file of [size] bytes: an MP4 header ("ftyp"), then one "free" box of zeros.
 * "Range: bytes=a-b" gets 206 with its part; the bytes are made as they are written, never held whole.
 */
fun HttpExchange.respondVideo(size: Long, contentType: String) {
    responseHeaders.set("Content-Type", contentType)
    responseHeaders.set("Accept-Ranges", "bytes")
    var start = 0L
    var end = size - 1
    var status = 200
    // Only a single range fits this pattern. A multi-range request such as bytes=0-1,5-9 does not
    // match, so it gets the whole file with 200, which HTTP allows in place of a
    // multipart/byteranges answer.
    val range = requestHeaders.getFirst("Range")?.let { Regex("""bytes=(\d*)-(\d*)""").matchEntire(it.trim()) }
    if (range != null) {
        val (first, last) = range.destructured
        if (first.isEmpty()) {
            start = maxOf(0L, size - (last.toLongOrNull() ?: 0L))
        } else {
            start = first.toLong()
            if (last.isNotEmpty()) end = minOf(last.toLong(), size - 1)
        }
        if (start < 0 || start > end) {
            responseHeaders.set("Content-Range", "bytes */$size")
            return sendResponseHeaders(416, -1)
        }
        status = 206
        responseHeaders.set("Content-Range", "bytes $start-$end/$size")
    }
    if (requestMethod == "HEAD") {
        responseHeaders.set("Content-Length", "${end - start + 1}")
        return sendResponseHeaders(status, -1)
    }
    sendResponseHeaders(status, end - start + 1)
    // Only the ftyp box and the header of a free box claiming the rest carry data. With no moov
    // box, no player can decode the file, unlike a hoster's real video, so only sizes, types and
    // ranges can be checked against it.
    val header = java.nio.ByteBuffer.allocate(32).putInt(24).put("ftypisom".toByteArray()).putInt(0x200)
        .put("isommp41".toByteArray()).putInt((size - 24).coerceAtMost(0xFFFFFFFFL).toInt()).put("free".toByteArray()).array()
    val buffer = ByteArray(64 * 1024)
    var position = start
    try {
        while (position <= end) {
            val count = minOf(buffer.size.toLong(), end - position + 1).toInt()
            buffer.fill(0)
            for (i in 0 until count) if (position + i < header.size) buffer[i] = header[(position + i).toInt()]
            responseBody.write(buffer, 0, count)
            position += count
        }
    } catch (e: IOException) {
        // The player stopped reading; nothing more to send.
    }
}
