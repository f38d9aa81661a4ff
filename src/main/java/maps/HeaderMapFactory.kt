package maps

/**
 * Builds request headers from name/value pairs.
 */
object HeaderMapFactory {
    /** ("a", "1", "b", "2") gives {a=1, b=2}; a name without a value is left out. */
    fun create(vararg pairs: String): Map<String, String> =
        pairs.toList().chunked(2).filter { it.size == 2 }.associate { it[0] to it[1] }
}
