/*
 * Lists the stream sources: free, or one of three debrid services.
 */
package com.domain.persistence.entities

/**
 * Where a stream comes from; StreamEntity keeps the ordinal, so the order stays.
 */
enum class PremiumType {
    Free, Real_Debrid, Premiumize, All_Debrid
}
