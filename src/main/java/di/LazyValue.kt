package di

/**
 * A value made on its first read.
 */
class LazyValue<T>(create: () -> T) {
    /**
     * Kotlin's default lazy is synchronized, so create runs at most once, even across threads.
     */
    val value: T by lazy(create)
}
