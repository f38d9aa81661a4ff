package images

/**
 * The app's image-address helper, used by the search suggestions.
 */
object ImageUrls {
    /** The TMDB image address [url] at [width] pixels wide (its size segment, e.g. "/w780/", replaced). */
    fun withWidth(width: Int, url: String): String = url.replace(Regex("/(w\\d+|original)/"), "/w$width/")
}
