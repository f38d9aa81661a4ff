/*
 * TMDB image lookups treat TV and SHOW alike.
 */
package media

/**
 * The kinds of media that TMDB and the extensions are asked about.
 */
enum class MediaType {
    MOVIE, TV, SHOW, EPISODE, PERSON
}
