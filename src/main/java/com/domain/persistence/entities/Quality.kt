/*
 * Ranks stream qualities by declaration order and maps free-form scraper labels onto them.
 */
package com.domain.persistence.entities

/**
 * Stream qualities, lowest first: later constants rank higher.
 */
enum class Quality {
    UNKNOWN, CAM, SD, HD, FHD, UHD;

    companion object {
        /** Reads a scraper's label ("720p", "HD", "1080", "4K", "CAM", ...). */
        fun convert(label: String): Quality {
            val text = label.uppercase()
            // The checks run from highest to lowest, so "1080p HD" gives FHD. "HD" also matches
            // any label that contains it, such as "HDCAM", and "TS" counts only as the whole
            // label.
            return when {
                "2160" in text || "4K" in text || "UHD" in text -> UHD
                "1080" in text || "FHD" in text || "FULLHD" in text -> FHD
                "720" in text || "HD" in text -> HD
                "480" in text || "360" in text || "SD" in text -> SD
                "CAM" in text || "TS" == text -> CAM
                else -> UNKNOWN
            }
        }
    }
}
