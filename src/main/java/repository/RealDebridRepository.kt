package repository

import javax.inject.Inject

/**
 * The Real-Debrid account's data, reached through [api].
 */
class RealDebridRepository @Inject constructor(val api: RealDebridApi)
