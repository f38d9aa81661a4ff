/*
 * Formats minutes as text; 95 gives "95 mins".
 */
package com.dorroro.detail.ui

/**
 * A runtime as the detail screens show it.
 */
object RuntimeFormatter {
    fun format(minutes: Int): String = String.format("%d mins", minutes)
}
