package time

import org.threeten.bp.OffsetDateTime

/**
 * The moment a user action happened; Trakt's sync lists give the same type.
 */
typealias Date = OffsetDateTime
