package com.core.domain.base

/**
 * The parameters of a use case.
 */
interface UseCaseParams
