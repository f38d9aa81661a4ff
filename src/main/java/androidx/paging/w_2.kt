package androidx.paging

/**
 * Hands one shared object (the database, the TMDB client) to the classes that take it.
 */
class w_2<T>(val a: T)
