package com.domain.network.api.openSubtitle.models

/** OpenSubtitles' answer to infos/languages. */
data class LanguagesResponse(val data: List<Language>)
