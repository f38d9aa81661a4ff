/*
 * Formats the account for display.
 */
package com.domain.network.api.premiumize.models

import java.text.DateFormat
import java.util.Date

/**
 * Premiumize's account/info answer; [premium_until] is in seconds since 1970. Its text is empty
 * unless the status is "success".
 */
data class PremiumizeUserInfo(
    val status: String?,
    val customer_id: String?,
    val premium_until: Long,
    val limit_used: Double,
    val space_used: Double
) {
    /**
     * Fair use is limit_used times 100, cut to an integer: 0.456 gives 45%; the date uses seconds
     * times 1000.
     */
    override fun toString(): String =
        if (status != "success") ""
        else "Customer ID: $customer_id\nPremium until: ${DateFormat.getDateInstance().format(Date(premium_until * 1000))}" +
            "\nFair use: ${(limit_used * 100).toInt()}%"
}
