package model

/**
 * A row of a person's "known for" list.
 */
interface CastItem
