/*
 * Two values: showing on this app, or on another app.
 */
package com.domain.persistence.entities

enum class ProviderSourceType {
    SHOW_ON_APP, SHOW_ON_OTHER_APP
}
