/*
 * Maps numeric genre ids to display names and builds a list of genre names from either a list of
 * ids or a list of Genre objects.
 */
package app.genres

import com.uwetrottmann.tmdb2.entities.Genre

val genreNamesById: Map<Int, String> = mapOf(
    28 to "Action",
    12 to "Adventure",
    16 to "Animation",
    35 to "Comedy",
    80 to "Crime",
    99 to "Documentary",
    18 to "Drama",
    10751 to "Family",
    14 to "Fantasy",
    36 to "History",
    27 to "Horror",
    10402 to "Music",
    9648 to "Mystery",
    10749 to "Romance",
    878 to "Science Fiction",
    10770 to "TV Movie",
    53 to "Thriller",
    10752 to "War",
    37 to "Western",
    10759 to "Action & Adventure",
    10762 to "Kids",
    10763 to "News",
    10764 to "Reality",
    10765 to "Sci-Fi & Fantasy",
    10766 to "Soap",
    10767 to "Talk",
    10768 to "War & Politics",
    37 to "Western",
)

object GenreNameConverter {
    // A non-null genresIds wins even when empty, and then genres is ignored. Each id is truncated
    // with toInt, so 28.0 gives "Action", and unknown ids are dropped. Otherwise every Genre name
    // is copied in order, and two nulls give an empty list.
    fun toGenreNames(genresIds: List<Number>?, genres: List<Genre>?): ArrayList<String> {
        val names = ArrayList<String>()
        genresIds?.let { list ->
            for (i in list) {
                val id = i.toInt()

                if (genreNamesById.containsKey(id)) {
                    val name = genreNamesById[id]!!
                    names.add(name)
                }

            }

            // This return leaves toGenreNames itself, not just the let block, which is what stops
            // the genres branch from running.
            return names
        }

        genres?.let { list ->
            for (it in list) {
                val name = it.name
                names.add(name)
            }
        }

        return names

    }

}
