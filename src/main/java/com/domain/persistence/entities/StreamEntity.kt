package com.domain.persistence.entities


/**
 * A link to a video found by a scraper, an extension or a premium service.
 */
data class StreamEntity(
    var link: String,
    var id: Long = 0,
    var resolvedUrl: String? = null,
    var quality: Quality = Quality.UNKNOWN,
    var fileName: String? = null,
    var premiumType: Int = PremiumType.Free.ordinal,
    var providerName: String = "",
    var fileSize: Long = 0,
    var headers: Map<String, String>? = null
) : ParcelableEntity()
