package com.domain.network.api.realdebrid.model

/**
 * The torrent that adding a magnet created.
 */
data class AddMagnetObject(val id: String, val uri: String?)
