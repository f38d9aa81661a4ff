/*
 * Reads the current time, with the system default zone's offset.
 */
package dates

import org.threeten.bp.OffsetDateTime
import time.Date

object DateUtils {
    fun now(): Date = OffsetDateTime.now()
}
