/*
 * Checks how GenreNameConverter.toGenreNames turns TMDB genre ids or Genre objects into display
 * names.
 */
package app.genres

import com.uwetrottmann.tmdb2.entities.Genre
import org.junit.Assert.assertEquals
import org.junit.Test

class GenreNameConverterTest {

    private fun genre(name: String) = Genre().apply { this.name = name }

    @Test
    fun idsDecideAloneAndUnknownIdsAreDropped() {
        // Whenever an id list is given, the Genre list is ignored: 28 and 37 become the names
        // asserted, 1 is dropped, and an empty id list gives no names even beside a named genre.
        assertEquals(listOf("Action", "Western"), GenreNameConverter.toGenreNames(listOf(28, 1, 37), listOf(genre("Drama"))))
        assertEquals(emptyList<String>(), GenreNameConverter.toGenreNames(emptyList(), listOf(genre("Drama"))))
    }

    @Test
    fun genreNamesAreUsedWithoutIds() {
        // With null ids the Genre objects' own names are kept in order, and null for both gives an
        // empty list.
        assertEquals(listOf("Drama", "Kids"), GenreNameConverter.toGenreNames(null, listOf(genre("Drama"), genre("Kids"))))
        assertEquals(emptyList<String>(), GenreNameConverter.toGenreNames(null, null))
    }
}
