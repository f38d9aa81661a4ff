/*
 * Holds one process-wide cache slot for a set of three reflected methods, plus an all-null set.
 */
package app.coroutine

import java.lang.reflect.Method

object MethodCache {
    val EMPTY_METHODS = MethodSet(null, null, null)

    var cachedMethods: MethodSet? = null

    class MethodSet(
        val firstMethod: Method?,
        val secondMethod: Method?,
        val thirdMethod: Method?,
    )
}
