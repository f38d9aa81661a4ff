package com.dorroro.home.data

import com.domain.usecases.HomeData

/**
 * The panel inviting a user without a Trakt account to sign in.
 */
class TraktPromotionData : HomeData(-998)
