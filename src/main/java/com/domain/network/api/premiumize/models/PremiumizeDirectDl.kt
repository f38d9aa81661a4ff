/*
 * Every field may be null, the content list too; each file carries both a link and a stream_link.
 */
package com.domain.network.api.premiumize.models

/**
 * Premiumize's answer to transfer/directdl: the files of a link with their direct addresses.
 */
data class PremiumizeDirectDl(val status: String?, val message: String?, val content: List<Content>?) {
    data class Content(val path: String?, val size: Long?, val link: String?, val stream_link: String?)
}
