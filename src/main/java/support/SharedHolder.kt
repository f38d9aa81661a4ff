package support

/**
 * Holds what the application shares at start-up: [source] is the lazy set of start-up hooks.
 */
class SharedHolder(val source: Any)
