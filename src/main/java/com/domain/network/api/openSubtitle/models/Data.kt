/*
 * One search hit; its attributes list the files, and a file's file_id is what a download request
 * names.
 */
package com.domain.network.api.openSubtitle.models

/** One subtitle found by a search, with its files. */
data class Data(val id: String?, val type: String?, val attributes: Attributes) {
    data class Attributes(
        val language: String?,
        val release: String?,
        val download_count: Int,
        val files: List<SubtitleFile>
    )

    data class SubtitleFile(val file_id: Int, val file_name: String?)
}
