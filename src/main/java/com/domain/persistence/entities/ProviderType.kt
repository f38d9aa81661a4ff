/*
 * Marks a provider as `Internal` or `External`; no other values exist.
 */
package com.domain.persistence.entities

enum class ProviderType {
    Internal, External
}
