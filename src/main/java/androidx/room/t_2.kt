package androidx.room

/**
 * The app's image-address helper, under the name that the search suggestions call it by.
 */
object t_2 {
    /** The TMDB image address [url] at [width] pixels wide (its size segment, e.g. "/w780/", replaced). */
    fun K1(width: Int, url: String): String = url.replace(Regex("/(w\\d+|original)/"), "/w$width/")
}
