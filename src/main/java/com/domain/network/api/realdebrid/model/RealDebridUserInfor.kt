/*
 * Holds the Real-Debrid account details of the signed-in user and renders them as labelled lines
 * of text for display.
 */
package com.domain.network.api.realdebrid.model

/**
 * The signed-in Real-Debrid user; [expiration] is the ISO date-time the premium ends.
 */
data class RealDebridUserInfor(
    val id: Long,
    val username: String?,
    val email: String?,
    val points: Int,
    val type: String?,
    val premium: Long,
    val expiration: String
) {
    /**
     * Puts one field on each line, joined by newlines; a null username, email or type prints as
     * the text null.
     */
    override fun toString(): String =
        "UserName: $username\nEmail: $email\nAccount: $type\nPoints: $points\nExpiration: $expiration"
}
