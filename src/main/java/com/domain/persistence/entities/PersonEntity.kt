/*
 * Wraps a TMDB cast or crew member and reads its name from it on each access.
 */
package com.domain.persistence.entities

import com.uwetrottmann.tmdb2.entities.BaseMember

/**
 * A cast or crew member of a movie, show or episode.
 */
class PersonEntity(val member: BaseMember) {
    val name: String? get() = member.name
}
