// Part of the stand-ins for the outside services that can't be reached here (tests and the start command
// only): the titles of stubs/servers/data/tmdb.json as the stand-ins other than TMDB's see them, so that
// Trakt, the debrid services, OpenSubtitles and the scraper sites all speak of the same movies and shows.
package stubs.servers

import com.google.gson.JsonObject

object Catalogue {
    private val data = readData("tmdb.json")
    val movies: List<JsonObject> = data.list("movies")
    val shows: List<JsonObject> = data.list("shows")

    /** An episode of [show]; [json] is its record in tmdb.json, whose id is the episode's TMDB id. */
    class Episode(val show: JsonObject, val season: Int, val number: Int, val json: JsonObject) {
        val id: Int get() = json.int("id")
        val title: String get() = json.str("name").orEmpty()
    }

    val episodes: List<Episode> = shows.flatMap { show ->
        show.list("seasons").flatMap { season ->
            season.list("episodes").map { Episode(show, season.int("season_number"), it.int("episode_number"), it) }
        }
    }

    fun movie(id: Int?): JsonObject? = movies.find { it.int("id") == id }

    fun show(id: Int?): JsonObject? = shows.find { it.int("id") == id }

    fun episode(id: Int?): Episode? = episodes.find { it.id == id }

    fun episodesOf(show: JsonObject): List<Episode> = episodes.filter { it.show === show }

    /** A movie's title or a show's name. */
    fun title(item: JsonObject): String = (item.str("title") ?: item.str("name")).orEmpty()

    /** The release date (movies) or first air date (shows), "yyyy-MM-dd". */
    fun date(item: JsonObject): String = (item.str("release_date") ?: item.str("first_air_date")).orEmpty()

    fun year(item: JsonObject): Int = date(item).take(4).toInt()

    /** The names of the item's genres ("movie" or "tv" genres by the item's kind). */
    fun genreNames(item: JsonObject): List<String> {
        val kind = if (item.has("title")) "movie" else "tv"
        val genres = data.getAsJsonObject("genres").list(kind)
        return item.getAsJsonArray("genre_ids").mapNotNull { id -> genres.find { it.int("id") == id.asInt }?.str("name") }
    }

    /** "The Glass Harbor" gives "the-glass-harbor": lower case, each run of other characters one "-". */
    fun slug(text: String): String = text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }.joinToString("-")
}
