/*
 * Empties the receiver first, then scope; both end empty whatever they held.
 */
package cache

/**
 * Empties a search's keys and, with them, what was stored under them in [scope].
 */
fun MutableMap<String, *>.reset(scope: MutableMap<String, *>) {
    clear()
    scope.clear()
}
