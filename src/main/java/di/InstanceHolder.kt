package di

/**
 * Hands one shared object (the database, the TMDB client) to the classes that take it.
 */
class InstanceHolder<T>(val instance: T)
