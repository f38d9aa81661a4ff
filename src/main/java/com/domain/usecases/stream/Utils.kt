/*
 * Two stateless helper objects, each of which builds its Regex anew on every call.
 */
package com.domain.usecases.stream

/**
 * Text helpers of the scrapers.
 */
object Utils {
    object StringUtils {
        /** Joins the letters and digits of [text] with [separator]: ("The Movie: 2", "-") gives "The-Movie-2". */
        fun normalize(text: String, separator: String): String =
            text.split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }.joinToString(separator)
    }

    /**
     * Example: extract(1, "id=42;", "id=(\\d+)") gives "42". Group 0 is the whole match, and an
     * optional group that did not take part gives "".
     */
    object RegexUtils {
        /** The [group] of the first match of [regex] in [text], or "" when nothing matches. */
        fun extract(group: Int, text: String, regex: String): String =
            Regex(regex).find(text)?.groups?.get(group)?.value.orEmpty()
    }
}
