/*
 * Every StatsData uses the fixed panel id -999; stats is a var so it can be filled in after the
 * panel exists.
 */
package com.dorroro.home.data

import com.domain.usecases.HomeData
import com.domain.usecases.trakt.TraktUserStats

/**
 * The Trakt stats panel; [stats] stays null until they are loaded.
 */
class StatsData(var stats: TraktUserStats? = null) : HomeData(ID) {
    companion object {
        const val ID = -999
    }
}
