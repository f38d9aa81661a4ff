/*
 * Implementations put their one-time start-up work in initialize, which takes and returns nothing.
 */
package appinit

/**
 * Work that runs once when the application starts.
 */
interface AppInitializer {
    fun initialize()
}
