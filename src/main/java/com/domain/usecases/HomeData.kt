package com.domain.usecases

/**
 * Only stores id. Subclasses supply any behaviour.
 */
abstract class HomeData(val id: Int)
