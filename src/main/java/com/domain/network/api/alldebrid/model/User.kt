/*
 * Formats the account as text for display; both strings share the premium date.
 */
package com.domain.network.api.alldebrid.model

import java.text.DateFormat
import java.util.Date

/**
 * An AllDebrid account; [premiumUntil] is in seconds since 1970 (0 when not premium).
 */
data class User(
    val username: String?,
    val email: String?,
    val isPremium: Boolean,
    val premiumUntil: Long
) {
    fun toShortString(): String = "UserName: $username\nPremium until: ${premiumDate()}"

    override fun toString(): String =
        "UserName: $username\nEmail: $email\nPremium: $isPremium\nPremium until: ${premiumDate()}"

    /**
     * Seconds times 1000 give Date's milliseconds: 86400 becomes 2 January 1970 UTC, shown in the
     * default locale and zone; 0 or less shows "-".
     */
    private fun premiumDate(): String =
        if (premiumUntil > 0) DateFormat.getDateInstance().format(Date(premiumUntil * 1000)) else "-"
}
