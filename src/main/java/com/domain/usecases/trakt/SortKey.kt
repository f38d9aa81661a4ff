package com.domain.usecases.trakt

import com.domain.persistence.entities.EntityBase

/** The key that LoadEntityDetailList orders its results by: the title. */
fun sortKey(entity: EntityBase): Comparable<*>? = entity.general.title
