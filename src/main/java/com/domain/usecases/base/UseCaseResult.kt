package com.domain.usecases.base

/**
 * What a saving use case did: the [input] it was given and the [output] it stored (e.g. a row id).
 */
data class UseCaseResult<A, B>(val input: A, val output: B)
