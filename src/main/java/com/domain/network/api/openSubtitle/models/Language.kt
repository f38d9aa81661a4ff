package com.domain.network.api.openSubtitle.models

/** A subtitle language OpenSubtitles knows. */
data class Language(val language_code: String?, val language_name: String?)
