package com.domain.usecases.trakt

/**
 * The signed-in user's Trakt stats (GET users/me/stats), the parts the home panel shows.
 */
data class TraktUserStats(val movies: Counts?, val shows: Counts?, val episodes: Counts?) {
    /**
     * Every count is nullable, so a category the reply leaves out parses as null rather than zero.
     */
    data class Counts(val plays: Int?, val watched: Int?, val minutes: Long?, val collected: Int?, val ratings: Int?)
}
