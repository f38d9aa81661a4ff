package com.domain.network.api.realdebrid.model

import com.domain.persistence.entities.ParcelableEntity

/**
 * What Real-Debrid knows of a hoster link before unrestricting it (file name, size, whether it is supported).
 */
data class UnRestrictCheckObject(
    val host: String?,
    val link: String?,
    val filename: String?,
    val filesize: Long?,
    val supported: Int?
) : ParcelableEntity()
