package com.domain.usecases.app

/**
 * A release of the app on its server: the APK at [url], [size] bytes.
 */
data class UpdateData(
    val versionCode: Int,
    val versionName: String?,
    val url: String?,
    val size: Long?,
    val changelog: String?
)
